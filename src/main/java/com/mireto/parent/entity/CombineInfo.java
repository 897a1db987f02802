/*
 * Holds three strings (author, cover and description), each with a getter and setter. With only
 * the default constructor, all three start as null.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class CombineInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String author;
    private String cover;
    private String description;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
