/*
 * Serializable list entry for a teacher's homework: id, subject, class name, question count, a
 * left_date string, an int bgType and HwStats.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 老师的作业列表项，left_date、bgType 为列表显示用
 */
public class HomeWorkTeaModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String subject;
    private String myClassName;
    /**
     * Question count defaults to 0 and is never derived here from any question list.
     */
    private int qaCount;
    /**
     * left_date is held as text, and its accessors keep the underscore: getLeft_date and
     * setLeft_date.
     */
    private String left_date;
    private int bgType;
    /**
     * HwStats is null until set, so readers must check before using its values.
     */
    private HwStats hwStats;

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

    public String getMyClassName() {
        return myClassName;
    }

    public void setMyClassName(String myClassName) {
        this.myClassName = myClassName;
    }

    public int getQaCount() {
        return qaCount;
    }

    public void setQaCount(int qaCount) {
        this.qaCount = qaCount;
    }

    public String getLeft_date() {
        return left_date;
    }

    public void setLeft_date(String left_date) {
        this.left_date = left_date;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public HwStats getHwStats() {
        return hwStats;
    }

    public void setHwStats(HwStats hwStats) {
        this.hwStats = hwStats;
    }
}
