/*
 * Wraps a public space's info, its fan count and a page of posts. The outer getters forward to the
 * nested PublicInfo. They fall back to an empty string or 0 only when spPublic itself is null, so
 * a present PublicInfo can still hand back null name, description, owner id or photo.
 */
package com.mireto.parent.entity;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.List;

public class SpacePublicModel implements Serializable {
    private static final long serialVersionUID = -5341308279329272708L;
    private PublicInfo spPublic;
    private int fansCount;
    private PageModel<List<SpaceDynamicModel>> page;

    public PublicInfo getSpPublic() {
        return spPublic;
    }

    public String getName() {
        if (spPublic != null) {
            return spPublic.getName();
        }
        return "";
    }

    public String getDescription() {
        if (spPublic != null) {
            return spPublic.getDescription();
        }
        return "";
    }

    public String getPhoto() {
        if (spPublic != null) {
            return spPublic.getPhoto();
        }
        return "";
    }

    public String getOwnerId() {
        if (spPublic != null) {
            return spPublic.getOwnerId();
        }
        return "";
    }

    public int getFollowState() {
        if (spPublic != null) {
            return spPublic.getFollowState();
        }
        return 0;
    }

    /**
     * Returns null rather than an empty list when no page is present, so callers must check before
     * iterating.
     */
    public List<SpaceDynamicModel> getList() {
        if (page != null) {
            return page.getList();
        }
        return null;
    }

    public int getFansCount() {
        return fansCount;
    }

    public class PublicInfo implements Serializable {
        private static final long serialVersionUID = -5956319364948158459L;
        private String id, name, photo, description, ownerId;
        private int followState;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOwnerId() {
            return ownerId;
        }

        /**
         * A photo path containing /static/images/ is turned into an empty string. A null photo
         * stays null, so callers may get null, an empty string or a real path.
         */
        public String getPhoto() {
            if (photo != null) {
                if (photo.contains("/static/images/")) {
                    return "";
                } else {
                    return photo;
                }
            }
            return photo;
        }

        public String getDescription() {
            return description;
        }

        public int getFollowState() {
            return followState;
        }
    }
}
