/*
 * Bundles a message with two int settings, defaultSize and backMode, all set in the single
 * constructor. No values or ranges are defined here for the two ints, so their meaning rests with
 * the code that reads them.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class DianduPageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private int defaultSize;
    private int backMode;

    public DianduPageEntity(String message, int defaultSize, int backMode) {
        this.message = message;
        this.defaultSize = defaultSize;
        this.backMode = backMode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public void setDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getBackMode() {
        return backMode;
    }

    public void setBackMode(int backMode) {
        this.backMode = backMode;
    }

}
