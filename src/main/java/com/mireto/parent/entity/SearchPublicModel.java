/*
 * Holds one public-space search result. Only name, id, photo, follow state, public id and the
 * favorite flag have getters. userId, ownerId, type and officeId are stored without one.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 功能：    搜索公开返回的实体
 */

public class SearchPublicModel implements Serializable{

    private static final long serialVersionUID = 8847535800979646680L;

    private String id;
    private String userId;
    private String publicId;
    private String name;
    private String photo;
    private String ownerId;
    private String type;
    private String officeId;
    private int followState;
    private boolean ifFavorite;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * A /static/images/ photo path is returned as an empty string. Null and other paths pass
     * through unchanged.
     */
    public String getPhoto() {
        return photo != null ? photo.contains("/static/images/") ? "" : photo : photo;
    }

    public int getFollowState() {
        return followState;
    }

    public String getPublicId() {
        return publicId;
    }

    public boolean isIfFavorite() {
        return ifFavorite;
    }
}
