/*
 * Stand-in for the Aliyun VOD player SDK's video-id source. The vendor's VOD service, which turns
 * a video id into a stream, can't be had: this stand-in resolves the id against the app's own
 * base address as <baseUrl>/<domain>/<vid>, sending the token as a bearer Authorization header.
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSource {

    private final String vid;
    private final String baseUrl;
    private final String token;
    private final String domain;

    public AliyunVidSource(String vid, String baseUrl, String token, String domain) {
        this.vid = vid;
        this.baseUrl = baseUrl;
        this.token = token;
        this.domain = domain;
    }

    public String getVid() {
        return vid;
    }

    String getUrl() {
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String path = domain == null || domain.isEmpty() ? vid : domain + "/" + vid;
        return base + path;
    }

    String getToken() {
        return token;
    }
}
