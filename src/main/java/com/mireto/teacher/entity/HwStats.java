/*
 * Serializable statistics for one homework: averages, reviewed and committed answer counts, head
 * counts per grade band, class size and submitted-student count. The boxed Float and Double
 * averages may be absent. The two percent getters turn an absent value into 0.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * @rmexplain:作业的统计信息
 */

public class HwStats<T> implements Serializable {
    private static final long serialVersionUID = -6663994122359647364L;
    private String earliestEndDate;

    /**
     * Boxed so an absent value can stay null; this one has no getter here.
     */
    private Float avgTotalPoints;// 平均分

    private Float maxTotalPoints;// 满分

    private int reviewedCount;// 已批阅数量

    private int committedQaTotalCount;

    private int committedQaRightCount;// 对的数量

    private int committedQaWrongCount;// 错的数量

    /**
     * Boxed Double, so a missing value can be told apart from 0 until the getter converts it.
     */
    private Double avgRightPercent;

    private int avgTimeSeconds;

    private int avgTotalCount;

    private Double avgWrongPercent;

    //各等级对应的人数
    private int acount;
    private int bcount;
    private int ccount;
    private int dcount;
    private int scount;

    /**
     * 当前班级总人数
     */
    private int classStudentCount;

    public int getCommittedStudentCount() {
        return committedStudentCount;
    }

    /**
     * 已提交的学生人数
     */
    private int committedStudentCount;

    public int getReviewedCount() {
        return reviewedCount;
    }

    /**
     * A null percentage reads as 0.0 instead of throwing the NullPointerException that unboxing
     * null would cause.
     */
    public double getAvgRightPercent() {
        return avgRightPercent != null ? avgRightPercent : 0;
    }

    public double getAvgWrongPercent() {
        return avgWrongPercent != null ? avgWrongPercent : 0;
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

    public int getCommittedQaWrongCount() {
        return committedQaWrongCount;
    }

    /**
     * The grade-band getters return plain ints, which default to 0 when unset.
     */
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
