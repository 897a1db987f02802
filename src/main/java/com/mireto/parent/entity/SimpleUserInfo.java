/*
 * Holds a minimal user record: id, uid, name, login name, photo, and flags for creator, owner and
 * admin. Every value is read-only.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 功能：    简单用户模型
 */

public class SimpleUserInfo implements Serializable{

    private static final long serialVersionUID = -8395496838769492937L;

    private String id;
    /**
     * uid is a String here, while EduUser and AttentionPerson store uid as an int.
     */
    private String uid;
    private String name;
    private String photo;
    private boolean isCreator;
    private boolean isOwner;
    private boolean isAdmin;
    private String loginName;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * A null photo stays null. A /static/images/ path becomes an empty string.
     */
    public String getPhoto() {
        return photo != null ? photo.contains("/static/images/") ? "" : photo : photo;
    }

    public boolean isCreator() {
        return isCreator;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isAdmin() {
        return isAdmin;
    }
}
