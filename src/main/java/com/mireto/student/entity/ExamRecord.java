/*
 * Holds one exam attempt's id, status and total points. getTotal_points unboxes total_points and
 * gives 0 when it is null.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class ExamRecord implements Serializable {

    private static final long serialVersionUID = 466051170220015259L;
    private String id;
    private int status;
    private Double total_points;

    public double getTotal_points() {
        return total_points != null ? total_points : 0;
    }

    public int getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }
}
