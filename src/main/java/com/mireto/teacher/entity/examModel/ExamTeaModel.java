/*
 * An exam record as the teacher sees it, with mostly snake_case fields read through getters. Only
 * left_date and bgType also have setters, so they can be filled in after the record is loaded
 * while the rest stay as received. Dates, type and status are kept as raw strings with no parsing
 * here.
 */
package com.mireto.teacher.entity.examModel;

import java.io.Serializable;

public class ExamTeaModel implements Serializable {
    private static final long serialVersionUID = 3147093281431530188L;

    /**
     * Returned as stored; this class does not derive it from start_date or end_date.
     */
    public String getLeft_date() {
        return left_date;
    }

    public void setLeft_date(String left_date) {
        this.left_date = left_date;
    }

    private String left_date;

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    private int bgType;//自己设置

    private String end_date;
    private String type_name;
    private String subject;
    private String class_id;
    private String type;
    private String create_by_name;
    private String content;
    private String create_by;
    /**
     * Boxed, so an absent score stays null; getScore maps that case to 0.0F.
     */
    private Float score;
    private int time_minutes;
    private String id;
    private String create_date;
    private String class_name;
    private String start_date;
    private String status;
    /**
     * donecount and sumcount are independent values; nothing here keeps donecount at or below
     * sumcount.
     */
    private int donecount;
    private int sumcount;
    private String stuExamIds;

    public String getEnd_date() {
        return end_date;
    }

    public String getType_name() {
        return type_name;
    }

    public String getSubject() {
        return subject;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getType() {
        return type;
    }

    public String getCreate_by_name() {
        return create_by_name;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_by() {
        return create_by;
    }

    public float getScore() {
        return score != null ? score : 0F;
    }

    public int getTime_minutes() {
        return time_minutes;
    }

    public String getId() {
        return id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStatus() {
        return status;
    }

    public int getDonecount() {
        return donecount;
    }

    public int getSumcount() {
        return sumcount;
    }

    /**
     * Returned as one raw String; any splitting into separate ids is left to callers.
     */
    public String getStuExamIds() {
        return stuExamIds;
    }
}
