/*
 * Holds a student's homework state as two ints, a status code and a total count; both read 0 until
 * set, so an unset record looks like status 0 with a count of 0.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 学生的作业完成情况
 */
public class StuHomework implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private int totalCount;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
