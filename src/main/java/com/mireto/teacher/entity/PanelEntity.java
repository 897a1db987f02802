/*
 * Describes one row of a homework or exam panel as seven string fields, with plain getters and
 * setters and no validation or defaults. Every value, including the count and both status fields,
 * is text, so callers parse or compare strings themselves.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 作业/考试面板的一行
 */
public class PanelEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String time;
    private String label;
    private String classes;
    /**
     * The count is held as a string and never checked as a number, so callers must parse it and
     * handle non-numeric text.
     */
    private String questionNums;
    private String status;
    private String examType;
    private String examStatu;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getQuestionNums() {
        return questionNums;
    }

    public void setQuestionNums(String questionNums) {
        this.questionNums = questionNums;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getExamStatu() {
        return examStatu;
    }

    public void setExamStatu(String examStatu) {
        this.examStatu = examStatu;
    }
}
