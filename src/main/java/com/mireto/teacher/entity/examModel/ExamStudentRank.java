/*
 * Holds one student's exam result: a record id, the StudentInfo user, total points and a status
 * code. The id has a getter but no setter, so code here cannot change it; it stays null unless set
 * another way.
 */
package com.mireto.teacher.entity.examModel;

import com.mireto.teacher.entity.StudentInfo;
import java.io.Serializable;

/**
 * 学生考试成绩
 */
public class ExamStudentRank implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private StudentInfo user;
    private int totalPoints;
    private int status;

    public String getId() {
        return id;
    }

    public StudentInfo getUser() {
        return user;
    }

    public void setUser(StudentInfo user) {
        this.user = user;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
