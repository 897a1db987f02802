/*
 * Serializable event carrying the avatar upload result as one message string, set in the
 * constructor and replaceable through setMessage.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 头像上传结果
 */
public class HeadUpLoadEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    public HeadUpLoadEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
