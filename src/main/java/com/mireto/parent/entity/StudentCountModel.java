/*
 * Holds an int type together with its sumcount; both default to 0 until set, so a missing count
 * reads the same as a real count of zero.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class StudentCountModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private int sumcount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSumcount() {
        return sumcount;
    }

    public void setSumcount(int sumcount) {
        this.sumcount = sumcount;
    }

}
