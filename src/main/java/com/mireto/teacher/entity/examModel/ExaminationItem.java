/*
 * Serializable holder for one question-type section of an exam paper, carrying that section's
 * questions as a list of ExamQueChild; FullExaminationModel holds lists of these sections.
 */
package com.mireto.teacher.entity.examModel;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷中的一种题型及其题目
 */
public class ExaminationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ExamQueChild> questionItems;

    public List<ExamQueChild> getQuestionItems() {
        return questionItems;
    }

    public void setQuestionItems(List<ExamQueChild> questionItems) {
        this.questionItems = questionItems;
    }
}
