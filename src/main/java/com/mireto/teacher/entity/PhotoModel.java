/*
 * Pairs a resource id string with a url string, both set by the only constructor; with no no-arg
 * constructor, every instance must be built with both values, though the setters can change either
 * later.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 图片：资源id与地址
 */
public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resId;
    private String url;

    public PhotoModel(String resId, String url) {
        this.resId = resId;
        this.url = url;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
