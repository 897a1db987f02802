/*
 * Event carrying three strings for a recorded short video: the video location, its cover picture
 * location and the output directory. The constructor takes them in that order, and since all three
 * are Strings the compiler cannot catch a caller that swaps them.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 小视频录制完成：视频、封面和输出目录
 */
public class VideoUrlEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String videoUri;
    private String picUri;
    private String outPut;

    public VideoUrlEvent(String videoUri, String picUri, String outPut) {
        this.videoUri = videoUri;
        this.picUri = picUri;
        this.outPut = outPut;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getPicUri() {
        return picUri;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public String getOutPut() {
        return outPut;
    }

    public void setOutPut(String outPut) {
        this.outPut = outPut;
    }

}
