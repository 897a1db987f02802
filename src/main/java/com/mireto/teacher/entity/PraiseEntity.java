/*
 * Records one praise entry: its own id, the student id, a float score and a name, all supplied by
 * the single four-argument constructor and changeable through setters.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 表扬：学生与星级
 */
public class PraiseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String stuId;
    /**
     * Float so fractional star levels such as 3.5 can be stored; no range is enforced here.
     */
    private float score;
    private String name;

    public PraiseEntity(String id, String stuId, float score, String name) {
        this.id = id;
        this.stuId = stuId;
        this.score = score;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStuId() {
        return stuId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
