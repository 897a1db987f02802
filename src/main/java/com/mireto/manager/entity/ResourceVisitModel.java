/*
 * Pairs a resource name with its visit count. The count is an int that stays 0 unless filled in.
 */
package com.mireto.manager.entity;

import java.io.Serializable;

/**
 * 资源访问次数统计
 */
public class ResourceVisitModel implements Serializable {
    private static final long serialVersionUID = -3975527100460862518L;

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
