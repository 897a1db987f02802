/*
 * Stand-in for the Aliyun VOD player SDK's local/URL source: a file path or a stream URL.
 */
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {

    private final String source;

    public AliyunLocalSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
