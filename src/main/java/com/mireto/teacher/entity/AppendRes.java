/*
 * Serializable holder for one attachment: its address, thumbnail address, a numeric file type, and
 * an optional type string and original file name that only their setters fill.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 动态/反馈的附件：图片视频地址与缩略图，fileType 1 图片视频、2 文件
 */
public class AppendRes implements Serializable {

    /**
     * Explicit serial version; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String thumbUrl;
    /**
     * Kind code as an int, kept separate from the string type field.
     */
    private int fileType;
    private String type;
    private String origName;

    /**
     * type and origName stay null until their setters are called.
     */
    public AppendRes(String url, String thumbUrl, int fileType) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.fileType = fileType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrigName() {
        return origName;
    }

    public void setOrigName(String origName) {
        this.origName = origName;
    }
}
