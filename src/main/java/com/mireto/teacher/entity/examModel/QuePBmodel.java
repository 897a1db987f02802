/*
 * Holds one question picked while publishing an exam, for preview: it extends QueModel with the
 * source question id, a numeric type and its display name, a score, a title, its place in the
 * paper and its answer options.
 */
package com.mireto.teacher.entity.examModel;

import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.QueModel;
import java.io.Serializable;
import java.util.List;

/**
 * 发布考试时选中的一道题（预览用）
 */
public class QuePBmodel extends QueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String question_id;
    /**
     * The int fields type, points and position read 0 until set, not null, so 0 cannot be told
     * apart from "never assigned".
     */
    private int type;
    private String typeName;
    private int points;
    private String titleName;
    private int position;
    /**
     * Stays null until setAnswerItemVoList is called; code that iterates it needs a null check.
     */
    private List<AnswerItem> answerItemVoList;

    public QuePBmodel() {
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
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

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<AnswerItem> getAnswerItemVoList() {
        return answerItemVoList;
    }

    public void setAnswerItemVoList(List<AnswerItem> answerItemVoList) {
        this.answerItemVoList = answerItemVoList;
    }
}
