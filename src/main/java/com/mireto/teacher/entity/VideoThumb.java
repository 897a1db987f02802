/*
 * Links a video id to the url of its cover image; both strings are null until set, and nothing
 * checks that the url is well formed.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 视频与其封面
 */
public class VideoThumb implements Serializable {

    private static final long serialVersionUID = 1L;

    private String videoId;
    private String thumbUrl;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
