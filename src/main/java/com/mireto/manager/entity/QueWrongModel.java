/*
 * Holds, for one question type name, the number of questions done and the number answered wrongly.
 * Both counts stay 0 when not filled in.
 */
package com.mireto.manager.entity;

import java.io.Serializable;

/**
 * 按题型统计的做题数和错题数
 */
public class QueWrongModel implements Serializable {
    private static final long serialVersionUID = 8016628540922431735L;

    private String typeName;
    private int totalCount;
    private int wrongCount;

    public String getTypeName() {
        return typeName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }
}
