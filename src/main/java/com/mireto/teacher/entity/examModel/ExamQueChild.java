/*
 * Holds one question in an exam paper: its id, the points it is worth, its content text, a numeric
 * type with its name, the answer items and the question's resources. Unlike QueModel, the resource
 * list has no default, so it and the answer list are null until set.
 */
package com.mireto.teacher.entity.examModel;

import com.mireto.student.entity.StuQueResource;
import com.mireto.teacher.entity.AnswerItem;
import java.io.Serializable;
import java.util.List;

/**
 * 试卷中的一道题
 */
public class ExamQueChild implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The accessors keep each field's spelling, including the underscores in question_id and
     * ques_points.
     */
    private String question_id;
    /**
     * Points are whole numbers; an int cannot hold fractions, and 0 is the unset value.
     */
    private int ques_points;
    private String questionContent;
    private int questionType;
    private String questionName;
    private List<AnswerItem> answerItemVoList;
    private List<StuQueResource> questionResources;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public int getQues_points() {
        return ques_points;
    }

    public void setQues_points(int ques_points) {
        this.ques_points = ques_points;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public List<AnswerItem> getAnswerItemVoList() {
        return answerItemVoList;
    }

    public void setAnswerItemVoList(List<AnswerItem> answerItemVoList) {
        this.answerItemVoList = answerItemVoList;
    }

    public List<StuQueResource> getQuestionResources() {
        return questionResources;
    }

    public void setQuestionResources(List<StuQueResource> questionResources) {
        this.questionResources = questionResources;
    }
}
