/*
 * Groups a list of StuQueItem. StuQuestionExamFragment.dealData joins these lists from every item
 * and skips items whose list is null.
 */
package com.mireto.student.entity;

import java.io.Serializable;
import java.util.List;

public class StuExaminationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<StuQueItem> questionItems;

    public List<StuQueItem> getQuestionItems() {
        return questionItems;
    }

    public void setQuestionItems(List<StuQueItem> questionItems) {
        this.questionItems = questionItems;
    }

}
