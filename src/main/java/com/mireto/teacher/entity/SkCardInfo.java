/*
 * Describes one answer-card question by its numeric type, the type's display name and a list of
 * CheckEntity options; the option list is null until set.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 答题卡的一道题：题型与选项
 */
public class SkCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so 0 when unset.
     */
    private int type;
    private String typeName;
    private List<CheckEntity> options;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<CheckEntity> getOptions() {
        return options;
    }

    public void setOptions(List<CheckEntity> options) {
        this.options = options;
    }
}
