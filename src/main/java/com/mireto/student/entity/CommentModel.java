/*
 * One comment in a homework discussion, with author id and name, creation time, text and a type.
 * CommentAdapter shows the name, time and content and replaces nulls with empty text.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/**
 * 作业交流留言
 */
public class CommentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String content;
    private String userId;
    private String userName;
    private String createDate;
    /**
     * No named values are defined here, and an unset value reads 0.
     */
    private int type;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
