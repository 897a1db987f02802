/*
 * Serializable result of one student on one question: user id, name, photo, two nullable Float
 * ranks, displayed answer text, a checked flag and the student's answer items.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.StuAnswerItem;
import java.io.Serializable;
import java.util.List;

/**
 * 一个学生对一道作业题的作答与批阅结果
 */
public class HWQuestionAnswers implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String name;
    private String photo;
    /**
     * Boxed Float, so a missing rank stays null; unboxing it into a float throws
     * NullPointerException.
     */
    private Float rank;
    /**
     * A second rank kept apart from rank; the two are set independently and nothing here copies
     * one into the other.
     */
    private Float newRank;
    /**
     * Answer text kept as a single string alongside the item list; nothing here derives one from
     * the other.
     */
    private String showAnswer;
    private boolean check;
    private List<StuAnswerItem> studentAnswerItems;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Float getRank() {
        return rank;
    }

    public void setRank(Float rank) {
        this.rank = rank;
    }

    public Float getNewRank() {
        return newRank;
    }

    public void setNewRank(Float newRank) {
        this.newRank = newRank;
    }

    public String getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(String showAnswer) {
        this.showAnswer = showAnswer;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public List<StuAnswerItem> getStudentAnswerItems() {
        return studentAnswerItems;
    }

    public void setStudentAnswerItems(List<StuAnswerItem> studentAnswerItems) {
        this.studentAnswerItems = studentAnswerItems;
    }
}
