/*
 * Holds one challenge result: id, status and score as strings, the student's ChallengeStats, and
 * the questions as HWQuestionModel entries.
 */
package com.mireto.student.entity;

import com.mireto.teacher.entity.HWQuestionModel;
import java.io.Serializable;
import java.util.List;

public class ChallengeRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String status;
    /**
     * Kept as a string, so arithmetic or comparison needs parsing first and must handle null or
     * non-numeric text.
     */
    private String score;
    private ChallengeStats studentChallenge;
    /**
     * Null when absent. Java serialization of this record also requires every list element to be
     * Serializable, or writing the record fails.
     */
    private List<HWQuestionModel> questionList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public ChallengeStats getStudentChallenge() {
        return studentChallenge;
    }

    public void setStudentChallenge(ChallengeStats studentChallenge) {
        this.studentChallenge = studentChallenge;
    }

    public List<HWQuestionModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<HWQuestionModel> questionList) {
        this.questionList = questionList;
    }

}
