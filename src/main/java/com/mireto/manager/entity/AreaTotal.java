/*
 * Pairs a list of area or school statistics rows with an overall total, both exposed through
 * getters only.
 */
package com.mireto.manager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 地区/学校统计列表及合计
 */
public class AreaTotal implements Serializable {
    private static final long serialVersionUID = -2038417762190934215L;

    /**
     * Null unless it has been filled in, so callers should check before iterating.
     */
    private List<AreaModel> datas;
    private int total;

    public List<AreaModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
