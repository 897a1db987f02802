/*
 * Holds a rule record as an id and its rule as unparsed text; callers must parse the rule string
 * themselves, and both fields are null until set.
 */
package com.mireto.teacher.entity.examModel;

import java.io.Serializable;

/**
 * 分数规则（rule 为 JSON 文本）
 */
public class ExamRuleParent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String rule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
