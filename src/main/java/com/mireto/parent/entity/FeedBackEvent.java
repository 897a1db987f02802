/*
 * Serializable event carrying one feedback message string, given at construction and replaceable
 * later through setMessage.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class FeedBackEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    public FeedBackEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
