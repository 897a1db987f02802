/*
 * Mutable, serializable form state for a homework assignment: subject, content, start date as
 * text, chosen classes, and two maps from string keys to lists of string ids.
 */
package com.mireto.teacher.entity;

import com.mireto.teacher.entity.ChangeClassEntity;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 布置作业时填写的内容：科目、班级、开始时间、所选题目（按课时）或单元
 */
public class AssignmentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subject;
    private String content;
    private String startDate;
    private List<ChangeClassEntity> clase;
    /**
     * Question ids grouped by key; created empty in the constructor and exposed with no setter, so
     * callers edit the returned map in place.
     */
    private HashMap<String, List<String>> qIds;
    /**
     * Tag ids by key, kept the same way as qIds.
     */
    private HashMap<String, List<String>> tagIds;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public List<ChangeClassEntity> getClase() {
        return clase;
    }

    public void setClase(List<ChangeClassEntity> clase) {
        this.clase = clase;
    }

    public HashMap<String, List<String>> getqIds() {
        return qIds;
    }

    public HashMap<String, List<String>> getTagIds() {
        return tagIds;
    }

    public AssignmentModel() {
        qIds = new HashMap<>();
        tagIds = new HashMap<>();
    }
}
