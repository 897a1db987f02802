/*
 * Plain mutable pair of a string id and a display name; the setters store values as given, so
 * either may be null.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 年级/班级
 */
public class GradeModel implements Serializable {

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
