/*
 * Mutable tag record with a string id and name, an integer level and a boolean selection flag.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 标签
 */
public class TagModel implements Serializable {

    private String id;
    private String name;
    private int level;
    /**
     * The getter is isCheck(), not getCheck(), and the flag stays false until setCheck is called.
     */
    private boolean check;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
