/*
 * Ties a question id to its list of SkAnswerChild entries; both come from the only constructor,
 * and the list is stored as given, so later changes to the caller's list show here.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 答题卡一道题的作答
 */
public class SkAnswerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qId;
    private List<SkAnswerChild> answers;

    public SkAnswerModel(String qId, List<SkAnswerChild> answers) {
        this.qId = qId;
        this.answers = answers;
    }

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public List<SkAnswerChild> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SkAnswerChild> answers) {
        this.answers = answers;
    }
}
