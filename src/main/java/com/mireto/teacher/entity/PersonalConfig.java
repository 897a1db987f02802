/*
 * Pairs a key string, enName, with a text value; the key tells configuration entries apart, and
 * both fields are null until set.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 个人配置项（enName 区分）
 */
public class PersonalConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String enName;
    private String value;

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
