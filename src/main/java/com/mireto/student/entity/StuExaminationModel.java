/*
 * Groups what a student sees of one exam: the ExaminationInfo (dates and score) and a paged list
 * of StuExaminationItem questions. It also holds the student's ExamRecord list plus an overall
 * status, start date and total. All access is through getters, and only getTotal_points replaces
 * null with 0.
 */
package com.mireto.student.entity;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.List;

public class StuExaminationModel implements Serializable {

    private static final long serialVersionUID = 7867895261441929476L;

    private ExaminationInfo examinationInfo;
    private PageModel<List<StuExaminationItem>> questionList;
    private List<ExamRecord> stu_exam_record;

    private int status;
    private String start_date;
    /**
     * This field is nullable, and getTotal_points returns 0 in its place.
     */
    private Double total_points;

    public PageModel<List<StuExaminationItem>> getQuestionList() {
        return questionList;
    }

    public ExaminationInfo getExaminationInfo() {
        return examinationInfo;
    }

    public List<ExamRecord> getStu_exam_record() {
        return stu_exam_record;
    }

    public int getStatus() {
        return status;
    }

    public String getStart_date() {
        return start_date;
    }

    public double getTotal_points() {
        return total_points != null ? total_points : 0;
    }

    /**
     * This is a non-static inner class, so serializing it also writes its enclosing
     * StuExaminationModel. Its start_date is separate from the outer field of the same name.
     */
    public class ExaminationInfo implements Serializable {



        private static final long serialVersionUID = -2758817426493839795L;

        private String start_date;
        private String end_date;
        private int score;

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public int getScore() {
            return score;
        }
    }
}
