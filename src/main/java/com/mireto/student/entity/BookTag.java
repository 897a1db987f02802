/*
 * Pairs an id with a display name. The two-argument constructor sets both, and the no-argument one
 * leaves both null until the setters run.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class BookTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public BookTag(String id, String name) {
        this.id = id;
        this.name = name;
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

    public BookTag() {
    }

}
