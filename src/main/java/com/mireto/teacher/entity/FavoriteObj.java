/*
 * Serializable details of the favorited item: id, name and a default flag.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 收藏对应的教材信息
 */
public class FavoriteObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * The default flag is false when unset; its accessor is named isIfDefault, following the field
     * name.
     */
    private boolean ifDefault;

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

    public boolean isIfDefault() {
        return ifDefault;
    }

    public void setIfDefault(boolean ifDefault) {
        this.ifDefault = ifDefault;
    }
}
