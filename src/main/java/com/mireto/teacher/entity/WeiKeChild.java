/*
 * Holds one grid cell: id and name, plus either an image url or the two strings xueke and nianji,
 * depending on which constructor built it. There is no no-arg constructor.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 微课格子：学科、年级
 */
public class WeiKeChild implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String imageUrl;
    private String xueke;
    private String nianji;

    /**
     * Two-argument form leaves imageUrl, xueke and nianji null.
     */
    public WeiKeChild(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets the image url; xueke and nianji stay null.
     */
    public WeiKeChild(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Four-argument form sets xueke and nianji; imageUrl stays null.
     */
    public WeiKeChild(String id, String name, String xueke, String nianji) {
        this.id = id;
        this.name = name;
        this.xueke = xueke;
        this.nianji = nianji;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getXueke() {
        return xueke;
    }

    public void setXueke(String xueke) {
        this.xueke = xueke;
    }

    public String getNianji() {
        return nianji;
    }

    public void setNianji(String nianji) {
        this.nianji = nianji;
    }
}
