/*
 * Ties a question type code and its display name to the points each question of that type is
 * worth; all three are set by the only constructor.
 */
package com.mireto.teacher.entity.examModel;

import java.io.Serializable;

/**
 * 分数规则：题型与每题分数
 */
public class ExamRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String typeName;
    /**
     * Whole-number points per question; no range check is made here.
     */
    private int point;

    public ExamRule(int type, String typeName, int point) {
        this.type = type;
        this.typeName = typeName;
        this.point = point;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
