/*
 * Serializable entry for one exam paper: id, label, grade, exam type, name and date, all held as
 * strings with plain accessors.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 试卷库中的一份试卷
 */
public class ExamLibEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    /**
     * Grade and exam type are strings, not numeric codes.
     */
    private String grade;
    private String examType;
    private String name;
    /**
     * The date is a string, so nothing here checks its format or parses it.
     */
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
