/*
 * One homework or exam item shown to a parent, with counts, a status, a type and an optional
 * record for the student's own work. Most fields have only getters, so their values must be filled
 * from outside these methods. left_date and bgType are the only fields with setters, so they are
 * the ones that can be changed after the item exists.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 家长端孩子的一条作业或考试。type 为作业类型或 exam_online / exam_offline
 */
public class HWPModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String typeName;
    private String subject;
    private String content;
    private String status;
    /**
     * Declared Object rather than String, so a caller must test or cast it before using it as a
     * homework type or as an exam string.
     */
    private Object type;
    private String qaCount;
    /**
     * Both counts are plain ints that default to 0, so a ratio such as donecount over sumcount
     * needs a guard for a sumcount of 0.
     */
    private int donecount;
    private int sumcount;
    private String left_date;
    private int bgType;
    private String stuExamIds;
    /**
     * Stays null unless filled from outside; getStuHomework returns it without a null check.
     */
    private StuHomework stuHomework;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public Object getType() {
        return type;
    }

    public String getQaCount() {
        return qaCount;
    }

    public int getDonecount() {
        return donecount;
    }

    public int getSumcount() {
        return sumcount;
    }

    public String getLeft_date() {
        return left_date;
    }

    public void setLeft_date(String left_date) {
        this.left_date = left_date;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public String getStuExamIds() {
        return stuExamIds;
    }

    public StuHomework getStuHomework() {
        return stuHomework;
    }

    /**
     * 学生自己的作业记录，status 2 为已批改
     */
    public static class StuHomework implements Serializable {

        private static final long serialVersionUID = 1L;

        private int status;
        private int totalCount;

        public int getStatus() {
            return status;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
