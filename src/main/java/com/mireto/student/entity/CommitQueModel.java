/*
 * Holds the reply to one submitted answer: a record id and, for each question, its answer record
 * id. Only getters exist, so nothing in this class assigns the fields.
 */
package com.mireto.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 提交单题答案后服务器返回的记录：记录 id 及各题的答题记录 id
 */
public class CommitQueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private List<QueAnswerResult> qaList;

    public String getId() {
        return id;
    }

    public List<QueAnswerResult> getQaList() {
        return qaList;
    }

    public static class QueAnswerResult implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The getter is spelled getaId, following the bean rule for a field whose second letter is
         * upper case, so the property stays aId.
         */
        private String aId;
        private String questionId;

        public String getaId() {
            return aId;
        }

        public String getQuestionId() {
            return questionId;
        }
    }
}
