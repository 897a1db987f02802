/*
 * Describes who a space item is visible to: a numeric scope type plus optional details of the
 * target. The name, photo and id getters read through scopeInfo and return an empty string when it
 * is null.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 功能：    家长端空间互动区可视化内容
 */

public class Scope implements Serializable{

    private static final long serialVersionUID = 2054052896252344576L;

    private int scopeType;
    private ScopeInfo scopeInfo;

    public int getScopeType() {
        return scopeType;
    }

    public ScopeInfo getScopeInfo() {
        return scopeInfo;
    }

    public String getScopeName() {
        return scopeInfo != null ? scopeInfo.getName() : "";
    }

    public String getScopePhoto() {
        return scopeInfo != null ? scopeInfo.getPhoto() : "";
    }

    public String getScopeId() {
        return scopeInfo != null ? scopeInfo.getId() : "";
    }

    /**
     * This is a non-static inner class, so serializing a ScopeInfo also serializes its enclosing
     * Scope.
     */
    public class ScopeInfo implements Serializable{

        private static final long serialVersionUID = -3600478889378535369L;

        private String id;
        private String name;
        private String photo;
        private int    followState;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * A null photo stays null, so getScopePhoto can still return null. A /static/images/ path
         * becomes an empty string.
         */
        public String getPhoto() {
            return photo != null ? photo.contains("/static/images/") ? "" : photo : photo;
        }

        public int getFollowState() {
            return followState;
        }

    }
}
