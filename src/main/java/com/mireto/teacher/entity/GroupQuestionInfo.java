/*
 * Serializable group of QuestionInfo entries under one scope string, with plain accessors.
 */
package com.mireto.teacher.entity;

import com.mireto.teacher.entity.QuestionInfo;
import java.io.Serializable;
import java.util.List;

/**
 * 按范围分组的题目
 */
public class GroupQuestionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupScope;
    /**
     * The list is stored by reference and is null until setList is called.
     */
    private List<QuestionInfo> list;

    public String getGroupScope() {
        return groupScope;
    }

    public void setGroupScope(String groupScope) {
        this.groupScope = groupScope;
    }

    public List<QuestionInfo> getList() {
        return list;
    }

    public void setList(List<QuestionInfo> list) {
        this.list = list;
    }
}
