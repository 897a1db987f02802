/*
 * Extends QueModel with a student's side of one question: answer text and points, answer status,
 * the AnswerItem options, the StuAnswerItem answers and the question's metadata. getAnswerItems
 * reorders the options by item_index each time it is read. AnswerItem.isIfRight turns a missing
 * correctness flag into false.
 */
package com.mireto.student.entity;

import com.mireto.teacher.entity.QueModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StuQueItem extends QueModel implements Serializable {


    private static final long serialVersionUID = 2617569991397263932L;

    private List<AnswerItem> answerItems;

    private String stu_answer_answer;
    /**
     * This is a float, while exam_ques_points below is an int, so keep the type mix in mind when
     * comparing them.
     */
    private float stu_answer_points;
    private int answerStatus;

    /**
     * Kept separate from answerItems. This list is set through setStudentAnswerItems, while
     * answerItems has no setter in this class.
     */
    private List<StuAnswerItem> studentAnswerItems;

    private int type;
    private String type_name;
    private String update_date;
    private String question_id;
    private String question_options;
    private String question_content;
    private int exam_ques_points;
    private int ques_sort;




    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    public int getQues_sort() {
        return ques_sort;
    }

    public float getStu_answer_points() {
        return stu_answer_points;
    }

    public int getExam_ques_points() {
        return exam_ques_points;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public String getStu_answer_answer() {
        return stu_answer_answer;
    }

    public String getType_name() {
        return type_name;
    }

    public int getType() {
        return type;
    }

    public String getQuestion_options() {
        return question_options;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getUpdate_date() {
        return update_date;


    }

    public String getQuestion_content() {
        return question_content;
    }

    public List<AnswerItem> getAnswerItems() {
        // Sorts the stored list in place by ascending item_index on every call, so the field and
        // any earlier returned reference are reordered too. A null answerItems is returned as null
        // without sorting.
        if (answerItems == null) {
            return null;
        }
        // The comparator subtracts indices, giving ascending item_index: indices 2, 0 and 1 come
        // back as 0, 1 and 2. Collections.sort is stable, so items with equal indices keep their
        // current relative order.
        Collections.sort(answerItems, new Comparator<AnswerItem>() {
            @Override
            public int compare(AnswerItem o1, AnswerItem o2) {
                return o1.getItem_index() - o2.getItem_index();
            }
        });
        return answerItems;
    }

    public List<StuAnswerItem> getStudentAnswerItems() {
        return studentAnswerItems;
    }

    public void setStudentAnswerItems(List<StuAnswerItem> studentAnswerItems) {
        this.studentAnswerItems = studentAnswerItems;
    }

    public void setStu_answer_answer(String stu_answer_answer) {
        this.stu_answer_answer = stu_answer_answer;
    }

    /**
     * This is a non-static inner class, so each option holds a reference to its enclosing
     * StuQueItem.
     */
    public class AnswerItem implements Serializable {
        private static final long serialVersionUID = -7591704996474142938L;

        private String id;
        private String item_content;
        private int item_index;
        /**
         * Boxed, so the flag can be absent; isIfRight maps null to false.
         */
        private Boolean ifRight;

        public String getId() {
            return id;
        }

        public String getItem_content() {
            return item_content;
        }

        public int getItem_index() {
            return item_index;
        }

        public boolean isIfRight() {
            boolean b = false;
            if (ifRight != null) {
                b = ifRight;
            }
            return b;
        }
    }
}
