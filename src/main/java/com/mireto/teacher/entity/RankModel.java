/*
 * Serializable rank row for one student in a class: total points, right count, status, end date,
 * time taken and the user. totalPoints and endDate are package-private, and the boxed timeSeconds
 * is read as 0 when absent.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 班级内 排行模型用于统计比较
 */
public class RankModel implements Serializable {
    private static final long serialVersionUID = 7810130919329041254L;
    /** 总分 */
    int totalPoints;
    /**正确数量*/
    private int rightCount;
    private int status;
    String endDate;
    /** 耗时 以秒为单位 */
    private Long timeSeconds;
    private String id;

    private MeInfo user;

    public int getTotalPoints() {
        return totalPoints;
    }

    public String getEndDate() {
        return endDate;
    }

    public MeInfo getUser() {
        return user;
    }

    /**
     * A null timeSeconds reads as 0, avoiding an unboxing NullPointerException.
     */
    public long getTimeSeconds() {
        return timeSeconds != null ? timeSeconds : 0;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getStatus() {
        return status;
    }
}
