/*
 * Serializable homework question extending QueModel with ids, an int type and its name, points,
 * answer text, answer status, Stats, and three lists: answer items, the student's answer items and
 * per-student answers as HWQuestionAnswers.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.StuAnswerItem;
import java.io.Serializable;
import java.util.List;

/**
 * 作业中的一道题及其统计
 */
public class HWQuestionModel extends QueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Three separate ids, id, hqId and aId, each set on its own; nothing here links them.
     */
    private String id;
    private String hqId;
    private String aId;
    /**
     * type is an int code and typeName its text; they are set independently, so they can disagree.
     */
    private int type;
    private String typeName;
    private int points;
    private String answer;
    private int answerStatus;
    private Stats stats;
    /**
     * tcAnswerItemSet holds AnswerItem values while studentAnswerItems holds StuAnswerItem values;
     * the two lists use different types.
     */
    private List<AnswerItem> tcAnswerItemSet;
    private List<StuAnswerItem> studentAnswerItems;
    /**
     * One HWQuestionAnswers per entry, each with its own studentAnswerItems list separate from the
     * one on this object.
     */
    private List<HWQuestionAnswers> studentAnswers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHqId() {
        return hqId;
    }

    public void setHqId(String hqId) {
        this.hqId = hqId;
    }

    /**
     * Accessor names keep the lower-case letter after get, getaId and setaId, matching the field
     * aId.
     */
    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(int answerStatus) {
        this.answerStatus = answerStatus;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public List<AnswerItem> getTcAnswerItemSet() {
        return tcAnswerItemSet;
    }

    public void setTcAnswerItemSet(List<AnswerItem> tcAnswerItemSet) {
        this.tcAnswerItemSet = tcAnswerItemSet;
    }

    public List<StuAnswerItem> getStudentAnswerItems() {
        return studentAnswerItems;
    }

    public void setStudentAnswerItems(List<StuAnswerItem> studentAnswerItems) {
        this.studentAnswerItems = studentAnswerItems;
    }

    public List<HWQuestionAnswers> getStudentAnswers() {
        return studentAnswers;
    }

    public void setStudentAnswers(List<HWQuestionAnswers> studentAnswers) {
        this.studentAnswers = studentAnswers;
    }
}
