/*
 * Holds a user's profile, follow counts, follow state and a page of that user's posts.
 */
package com.mireto.parent.entity;

import com.mireto.common.model.PageModel;
import com.mireto.teacher.entity.MeInfo;

import java.io.Serializable;
import java.util.List;

public class SpaceUserModel implements Serializable {
    private static final long serialVersionUID = 447344696782965488L;
    private MeInfo user;
    private int followedCount, followCount, followPublicCount;

    private int followState;
    private PageModel<List<SpaceDynamicModel>> page;

    public MeInfo getUser() {
        return user;
    }

    /**
     * Returns null when page is absent, so callers must null-check before iterating. The counts
     * below are returned as stored, without the 999 cap used on post counts.
     */
    public List<SpaceDynamicModel> getList() {
        if (page != null) {
            return page.getList();
        }
        return null;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFollowedCount() {
        return followedCount;
    }

    public int getFollowPublicCount() {
        return followPublicCount;
    }

    public int getFollowState() {
        return followState;
    }
}
