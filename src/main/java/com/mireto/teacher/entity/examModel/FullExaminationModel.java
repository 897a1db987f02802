/*
 * Serializable bean for a whole exam paper: its id, its name, and its questions as a PageModel
 * whose payload is a list of ExaminationItem sections, each grouping one question type.
 */
package com.mireto.teacher.entity.examModel;

import com.mireto.common.model.PageModel;
import java.io.Serializable;
import java.util.List;

/**
 * 完整试卷
 */
public class FullExaminationModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Entries in this payload are sections rather than single questions, so paging and iteration
     * work per question type.
     */
    private PageModel<List<ExaminationItem>> questions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PageModel<List<ExaminationItem>> getQuestions() {
        return questions;
    }

    public void setQuestions(PageModel<List<ExaminationItem>> questions) {
        this.questions = questions;
    }
}
