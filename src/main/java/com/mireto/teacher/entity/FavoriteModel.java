/*
 * Serializable favorite record pairing its own id with a FavoriteObj holding the related item's
 * details.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 收藏的一本教材
 */
public class FavoriteModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Null until setRelationObj is called, so callers must check it before reading its fields.
     */
    private FavoriteObj relationObj;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FavoriteObj getRelationObj() {
        return relationObj;
    }

    public void setRelationObj(FavoriteObj relationObj) {
        this.relationObj = relationObj;
    }
}
