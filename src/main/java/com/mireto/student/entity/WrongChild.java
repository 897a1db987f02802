/*
 * The constructor sets questionType, questionName and count, and only getters follow, so values
 * cannot change afterwards. StuPagerFragment builds one with type 0 for its all-mistakes row and
 * passes questionType on as the filter.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/**
 * 某学科下一种题型的错题数
 */
public class WrongChild implements Serializable {

    private static final long serialVersionUID = 1L;

    private int questionType;
    private String questionName;
    private int count;

    public WrongChild(int questionType, String questionName, int count) {
        this.questionType = questionType;
        this.questionName = questionName;
        this.count = count;
    }

    public int getQuestionType() {
        return questionType;
    }

    public String getQuestionName() {
        return questionName;
    }

    public int getCount() {
        return count;
    }
}
