/*
 * Serializable pair of statistics, count and rightPercent. Both are held as Strings, so callers
 * receive text and must parse it before doing arithmetic.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class StuChallengeStatics implements Serializable {

    private static final long serialVersionUID = 1L;

    private String count;
    private String rightPercent;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getRightPercent() {
        return rightPercent;
    }

    public void setRightPercent(String rightPercent) {
        this.rightPercent = rightPercent;
    }

}
