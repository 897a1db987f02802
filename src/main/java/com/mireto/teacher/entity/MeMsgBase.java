/*
 * Carries one message as four strings (id, title, content, creation date) through plain getters
 * and setters that do no checking, so each field is null until set. The date is kept as text and
 * is never parsed here.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 我的消息
 */
public class MeMsgBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private String createDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
