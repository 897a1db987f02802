/*
 * Serializable description of a public space, with the current user's follow state, role flags and
 * list of administrators.
 */
package com.mireto.parent.entity;

import java.io.Serializable;
import java.util.List;

public class SpacePublicInfo implements Serializable {
    private static final long serialVersionUID = 2588640827780874064L;
    private String id, name, description;
    private int followState;
    private boolean isCreator, isOwner, isAdmin;
    private List<SpaceManageModel> adminList;

    /**
     * Name and description come back as an empty string instead of null, while adminList is
     * returned as stored and may be null.
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        return "";
    }

    public String getDescription() {
        if (description != null) {
            return description;
        }
        return "";
    }

    public int getFollowState() {
        return followState;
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

    public List<SpaceManageModel> getAdminList() {
        return adminList;
    }
}
