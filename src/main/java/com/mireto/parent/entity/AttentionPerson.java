/*
 * Holds one followed person as read-only data: id, name, role names, photo, office, follow state
 * and a numeric uid.
 */
package com.mireto.parent.entity;

import com.mireto.teacher.model.Office;

import java.io.Serializable;

/**
 * 功能：    关注人员
 */

public class AttentionPerson implements Serializable{

    private static final long serialVersionUID = -8244223096400057250L;

    private String id;
    private String name;
    private String roleNames;
    private String photo;
    private Office office;
    private int followState;

    private int uid;

    public String getId() {
        return id;
    }

    public Office getOffice() {
        return office;
    }

    public String getName() {
        return name;
    }

    /**
     * A null photo stays null. A path containing /static/images/ becomes an empty string. Any
     * other value is returned as it is.
     */
    public String getPhoto() {
        return photo != null ? photo.contains("/static/images/") ? "" : photo : photo;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public int getFllowState() {
        return followState;
    }

    public int getUid() {
        return uid;
    }
}
