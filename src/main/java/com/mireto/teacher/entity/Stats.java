/*
 * Plain serializable holder for class answer statistics: counts, right and wrong rates, average
 * time and points, and how many students committed. Most fields are only read through getters. The
 * only writers are two setters for the committed right and wrong counts.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

public class Stats implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 3039487181853278674L;
    private int scount;
    private int acount;
    private int bcount;
    private int ccount;
    private int dcount;
    /**
     * Boxed, so a missing value stays null here; the getters turn null into 0.
     */
    private Double rightPercent;  // 正确率
    private Double wrongPercent;  // 错误率
    private int avgTimeSeconds; // 平均用时秒
    private Double avgPoints; //平均分数
    private int classStudentCount;//总人数
    private int committedQaTotalCount;
    private int committedQaRightCount;
    private int committedQaWrongCount; //错误答题数
    private int uncommittedCount;

    public int getCommittedQaWrongCount() {
        return committedQaWrongCount;
    }

    public int getUncommittedCount() {
        return uncommittedCount;
    }

    public int getClassStudentCount() {
        return classStudentCount;
    }

    public int getCommittedQaTotalCount() {
        return committedQaTotalCount;
    }

    public int getCommittedQaRightCount() {
        return committedQaRightCount;
    }

    /**
     * Sets only this count. committedQaTotalCount and the percentages are not recalculated, so a
     * caller that changes right or wrong counts must keep the other figures consistent itself.
     */
    public void setCommittedQaRightCount(int committedQaRightCount) {
        this.committedQaRightCount = committedQaRightCount;
    }

    public void setCommittedQaWrongCount(int committedQaWrongCount) {
        this.committedQaWrongCount = committedQaWrongCount;
    }

    /**
     * Unboxes with a null guard, so an absent rate and a real 0.0 look the same to callers.
     */
    public double getRightPercent() {
        return rightPercent != null ? rightPercent : 0D;
    }

    public double getWrongPercent() {
        return wrongPercent != null ? wrongPercent : 0D;
    }

    public int getAvgTimeSeconds() {
        return avgTimeSeconds;
    }

    public double getAvgPoints() {
        return avgPoints != null ? avgPoints : 0D;
    }

    public int getScount() {
        return scount;
    }

    public int getAcount() {
        return acount;
    }

    public int getBcount() {
        return bcount;
    }

    public int getCcount() {
        return ccount;
    }

    public int getDcount() {
        return dcount;
    }
}
