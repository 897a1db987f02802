/*
 * Represents one reply under a space post, filled mostly through its constructor. The author's
 * name, id and photo are read from simpleUserInfo, with an empty-string fallback when it is null.
 * The like state and like count can be changed afterwards through their setters.
 */
package com.mireto.parent.entity;

import android.text.SpannableString;

import java.io.Serializable;

public class SpaceReplyModel extends HeadModel implements Serializable {
    private static final long serialVersionUID = 6030937013008536329L;
    private String id, createDate, msgId;
    private String text;
    private boolean ifLike;
    private int likeCount;
    private SimpleUserInfo simpleUserInfo;
    /**
     * Transient, so it is lost on serialization and is null in a deserialized copy.
     */
    private transient SpannableString content;

    /**
     * Sets every field except msgId, which keeps its default null here.
     */
    public SpaceReplyModel(String id, String createDate, String text, SimpleUserInfo simpleUserInfo, SpannableString content, int likeCount, boolean ifLike) {
        this.id = id;
        this.createDate = createDate;
        this.text = text;
        this.simpleUserInfo = simpleUserInfo;
        this.content = content;
        this.likeCount = likeCount;
        this.ifLike = ifLike;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        SimpleUserInfo simpleUserInfo = getSimpleUserInfo();
        if (simpleUserInfo != null) {
            return simpleUserInfo.getName();
        }
        return "";
    }

    public String getVisitorId() {
        SimpleUserInfo simpleUserInfo = getSimpleUserInfo();
        if (simpleUserInfo != null) {
            return simpleUserInfo.getId();
        }
        return "";
    }

    @Override
    public String getHeadId() {
        SimpleUserInfo simpleUserInfo = getSimpleUserInfo();
        if (simpleUserInfo != null) {
            return simpleUserInfo.getPhoto();
        }
        return "";
    }

    /**
     * Returns the raw date string unformatted, unlike SpaceDynamicModel, which runs it through
     * CalendarUtil.
     */
    @Override
    public String getCreateDate() {
        return createDate;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getText() {
        return text;
    }

    public boolean isIfLike() {
        return ifLike;
    }

    public void setIfLike(boolean ifLike) {
        this.ifLike = ifLike;
    }

    public SimpleUserInfo getSimpleUserInfo() {
        return simpleUserInfo;
    }

    public SpannableString getContent() {
        return content;
    }

    /**
     * Values above 999 are reported as 999, so 1200 becomes 999; setLikeCount stores the uncapped
     * number.
     */
    public int getLikeCount() {
        if (likeCount > 999) {
            return 999;
        }
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
