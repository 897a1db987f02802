package com.mireto.common.model;

import java.io.Serializable;

/**
 * 教材
 */
public class BookModel implements Serializable {

    private String id;
    private String name;

    public BookModel() {
    }

    public BookModel(String id, String name) {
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

}
