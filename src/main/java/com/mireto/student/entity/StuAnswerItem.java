/*
 * Serializable answer entry that can be built in two ways: with both an answerItemId and
 * answerContent, or with the content alone.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class StuAnswerItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String answerResourceId;
    private int answerIndex;

    private String answerItemId;
    private String answerContent;

    public StuAnswerItem(String answerItemId, String answerContent) {
        this.answerItemId = answerItemId;
        this.answerContent = answerContent;
    }

    /**
     * Leaves answerItemId null, so callers reading getAnswerItemId must allow for that when only
     * content was supplied.
     */
    public StuAnswerItem(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getAnswerItemId() {
        return answerItemId;
    }

    public void setAnswerItemId(String answerItemId) {
        this.answerItemId = answerItemId;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }


    public String getAnswerResourceId() {
        return answerResourceId;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }
}
