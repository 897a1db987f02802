/*
 * Serializable homework with an id and content text, both null until set.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 作业
 */
public class HomeWorkModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Content is free text with no length check.
     */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
