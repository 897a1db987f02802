/*
 * Serializable pair of an image URL and an int type, set in the constructor and changeable through
 * setters; nothing here gives type a meaning.
 */
package com.mireto.teacher.view;

import java.io.Serializable;

/**
 * 图片：地址与类型
 */
public class MultiplexImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private int type;

    public MultiplexImage(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
