/*
 * Serializable class entry with its subject, user, default flag and a check flag for selection.
 * Only classId and className are set through the constructor. Of the other fields, only check and
 * ifDefault have setters here.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * @rmexplain:班级、科目、作业对象
 */

public class ChangeClassEntity implements Serializable{
    private static final long serialVersionUID = -2386246300509996597L;
    private String classId;
    private String className;
    private String oid;
    private String id;
    private String email;
    private boolean check;
    private String subject;
    private String userId;
    private String userName;

    public ChangeClassEntity(String classId, String className) {
        this.classId = classId;
        this.className = className;
    }

    private String bookTagId;
    private boolean ifDefault;

    public boolean isIfDefault() {
        return ifDefault;
    }

    /**
     * Null becomes "", so callers can compare or concatenate the oid without a null check.
     */
    public String getOid() {
        return oid != null ? oid : "";
    }

    public void setIfDefault(boolean ifDefault) {
        this.ifDefault = ifDefault;
    }


    public String getSubject() {
        return subject;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
