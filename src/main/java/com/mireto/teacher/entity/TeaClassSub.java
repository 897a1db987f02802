/*
 * Describes one subject a teacher teaches in a class: id, subject text, whether it is the default,
 * and a check flag. Both flags are primitive booleans and start false.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 老师在班级所教科目
 */
public class TeaClassSub implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String subject;
    private boolean ifDefault;
    /**
     * Separate from ifDefault: one entry can be the default without being checked, or the reverse.
     */
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isIfDefault() {
        return ifDefault;
    }

    public void setIfDefault(boolean ifDefault) {
        this.ifDefault = ifDefault;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
