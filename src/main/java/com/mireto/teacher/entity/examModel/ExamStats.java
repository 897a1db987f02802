/*
 * Exam statistics for a class: student counts split by committed state, the average total, counts
 * in three score bands, and wrong-answer summaries. There are no setters or constructors, and
 * values are only read through getters.
 */
package com.mireto.teacher.entity.examModel;

import java.io.Serializable;

public class ExamStats implements Serializable {
    private static final long serialVersionUID = 2257371212877607797L;

    public int getClassStudentCount() {
        return classStudentCount;
    }

    public int getCommittedStudentCount() {
        return committedStudentCount;
    }

    public int getUncommittedStudentCount() {
        return uncommittedStudentCount;
    }

    /**
     * A null average becomes 0.0F, so an exam with no average reads the same as a real zero
     * average.
     */
    public float getAvgTotalPoints() {
        return avgTotalPoints != null ? avgTotalPoints : 0F;
    }

    public int getRange90() {
        return range90;
    }

    public int getRange80() {
        return range80;
    }

    public int getRange60() {
        return range60;
    }

    /**
     * The three student counts are stored separately; nothing here checks that committed plus
     * uncommitted equals classStudentCount.
     */
    private int classStudentCount; // 班级总人数
    private int committedStudentCount;// 已提交
    private int uncommittedStudentCount;// 未提交
    private Float avgTotalPoints; // 平均总分
    private int range90; // 90分以上
    private int range80; // 80分以上
    private int range60; // 60分以上

    public int getCommittedQaWrongCount() {
        return committedQaWrongCount;
    }

    public int getSumMaxWrongCountOfQuestion() {
        return sumMaxWrongCountOfQuestion;
    }

    public int getSumUnAnswerStudent() {
        return sumUnAnswerStudent;
    }

    private int committedQaWrongCount;//总错误数
    private int sumMaxWrongCountOfQuestion;//最高错误次数题数
    private int sumUnAnswerStudent;//最高未答题数
}
