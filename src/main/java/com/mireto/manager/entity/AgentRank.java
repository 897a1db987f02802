/*
 * Holds one row of a ranking: a name, a total, a rank position and a flag marking the current
 * user's own row. It exposes getters only.
 */
package com.mireto.manager.entity;

import java.io.Serializable;

/**
 * 经销商排行的一项，ifSelected 为当前用户自己
 */
public class AgentRank implements Serializable {
    /**
     * A fixed version id, so serialized instances stay compatible as long as the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 4512386907711548201L;

    private String name;
    private int sum;
    private int rank;
    private boolean ifSelected;

    public String getName() {
        return name;
    }

    public int getSum() {
        return sum;
    }

    public int getRank() {
        return rank;
    }

    public boolean isIfSelected() {
        return ifSelected;
    }
}
