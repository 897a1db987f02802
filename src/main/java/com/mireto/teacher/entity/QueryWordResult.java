/*
 * Serializable holder for a word-lookup result: two strings, a type and a URL, set and read
 * through plain accessors without checks.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 查词结果：url 或内容
 */
public class QueryWordResult implements Serializable {

    /**
     * The fixed serialVersionUID lets stored or passed instances deserialize after changes that
     * keep the fields compatible.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
