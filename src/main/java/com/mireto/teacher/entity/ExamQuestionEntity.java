/*
 * Serializable exam question that extends QueModel with its own id, integer points, a position and
 * a Stats object.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 考试错题统计中的一道题
 */
public class ExamQuestionEntity extends QueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int points;
    /**
     * Position defaults to 0 and is set only through its setter.
     */
    private int position;
    /**
     * Stats is null until set.
     */
    private Stats stats;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }
}
