/*
 * Carries one student's answers to a homework: a page of question models, the homework itself, an
 * id, a status and five counters. Everything is exposed only through getters.
 */
package com.mireto.teacher.entity;

import android.text.TextUtils;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.List;

/**
 * @描述: 作业答题信息
 */
public class StudentAnswerInfo implements Serializable {
    private static final long serialVersionUID = -7717623555767521996L;

    private PageModel<List<QuestionModel>> qaListPage;
    private HomeWorkModel homework;
    private String id;
    private int status;
    private int scount;
    private int acount;
    private int bcount;
    private int ccount;
    private int dcount;

    public PageModel<List<QuestionModel>> getQaListPage() {
        return qaListPage;
    }

    /**
     * Returns "" instead of null when homework is null or its content is null or empty, so callers
     * can show the result directly. For example, homework whose content is "" gives "".
     */
    public String getContent() {
        return homework != null && !TextUtils.isEmpty(homework.getContent()) ? homework.getContent() : "";
    }


    public int getStatus() {
        return status;
    }

    public int getScount() {
        return scount;
    }

    public int getAcount() {
        return acount;
    }

    public int getBcount() {
        return bcount;
    }

    public int getCcount() {
        return ccount;
    }

    public int getDcount() {
        return dcount;
    }


}
