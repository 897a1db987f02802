/*
 * Pairs a text code with an int resource id; the id is a primitive, so it reads 0 until set rather
 * than null.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 音标与其图片
 */
public class PhoneCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private int resId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
