/*
 * Event pairing an uploaded video's resource id, held in res, with the address of its cover
 * picture; the constructor sets both together, and either can be changed separately.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 视频上传完成：资源 id 与封面地址
 */
public class VideoResEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String res;
    private String picUrl;

    public VideoResEvent(String res, String picUrl) {
        this.res = res;
        this.picUrl = picUrl;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

}
