/*
 * Serializable id and name pair for an attribute value, with plain getters and setters.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 属性（年级、学段等）
 */
public class AttrModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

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
}
