/*
 * Describes one class homework: id, int type, start date text, a statistics object and a student
 * homework record. The setters store the nested objects by reference, so changes made through a
 * getter show in this object.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 课堂作业
 */
public class SKHwModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int type;
    private String startDate;
    private HwStats hwStats;
    private StuHomework stuHomework;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public HwStats getHwStats() {
        return hwStats;
    }

    public void setHwStats(HwStats hwStats) {
        this.hwStats = hwStats;
    }

    public StuHomework getStuHomework() {
        return stuHomework;
    }

    public void setStuHomework(StuHomework stuHomework) {
        this.stuHomework = stuHomework;
    }
}
