/*
 * Serializable record of one student's request to join a class: record id, student name and uid,
 * class name, note and an int status.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 学生申请加入班级的审批记录
 */
public class ClassApproveModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id and studentUid are distinct fields; nothing here ties one to the other.
     */
    private String id;
    private String name;
    private String studentUid;
    private String className;
    /**
     * Note is free text and may be null.
     */
    private String note;
    /**
     * Status is a plain int with no range check here; it is 0 when not set.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentUid() {
        return studentUid;
    }

    public void setStudentUid(String studentUid) {
        this.studentUid = studentUid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
