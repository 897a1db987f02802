/*
 * Holds one frequently asked question with its answer and creation date. They are exposed by
 * getters only, with no constructor or setter declared.
 */
package com.mireto.manager.entity;

import java.io.Serializable;

/**
 * 常见问题：问题和解答
 */
public class MaNomalQueInfo implements Serializable {
    private static final long serialVersionUID = -5823310476917238411L;

    private String createDate;
    private String question;
    private String answer;

    public String getCreateDate() {
        return createDate;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
