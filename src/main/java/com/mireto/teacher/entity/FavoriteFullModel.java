/*
 * Serializable group of favorite entries under one subject string; the list reference is stored as
 * given and is null until set.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 按科目分组的收藏教材
 */
public class FavoriteFullModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subject;
    /**
     * May be null or empty; nothing here checks.
     */
    private List<FavoriteModel> favorites;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<FavoriteModel> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<FavoriteModel> favorites) {
        this.favorites = favorites;
    }
}
