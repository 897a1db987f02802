/*
 * Serializable selectable item with id, name, nickname, checked flag, a float score and an int
 * status. Six constructors each set name, most with one or two other fields, leaving the rest at
 * their defaults.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 通用的选择项：id、名称、别名，选中状态；status 在菜单中为图标资源
 */
public class CheckEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String nickName;
    private boolean check;
    /**
     * Float score, 0 unless set by the float constructor or setter.
     */
    private float score;
    private int status;

    /**
     * Only name is set; id and nickName stay null, check false, score 0 and status 0.
     */
    public CheckEntity(String name) {
        this.name = name;
    }

    public CheckEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public CheckEntity(String id, String name, String nickName) {
        this.id = id;
        this.name = name;
        this.nickName = nickName;
    }

    /**
     * Overloads differ by second parameter type: new CheckEntity("A", true) sets check, ("A",
     * 2.5f) sets score, and ("A", 3) sets status.
     */
    public CheckEntity(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public CheckEntity(String name, float score) {
        this.name = name;
        this.score = score;
    }

    public CheckEntity(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
