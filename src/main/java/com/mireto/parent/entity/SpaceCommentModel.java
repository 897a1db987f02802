/*
 * Holds one comment in a space: its author, like and reply counts, like state and replies. It also
 * keeps view state on the model: a rendered SpannableString, an expand flag and an x position.
 * Author fields are read through simpleUserInfo, with an empty string when it is null. Replies
 * exist both as a plain list and as a PageModel page. These are separate fields, and
 * setReplyComments changes only the list.
 */
package com.mireto.parent.entity;

import android.text.SpannableString;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.List;

/**
 * com.mireto.parent.entity
 * 功能：    空间评论实体
 */

public class SpaceCommentModel extends HeadModel implements Serializable {

    private static final long serialVersionUID = 8817633174236627243L;

    private String id;
    private String msgId;
    private String createDate;
    private String text;
    private int likeCount;
    private int replyCount;
    private List<SpaceReplyModel> replyComments;
    private boolean ifLike;
    private SimpleUserInfo simpleUserInfo;
    private PageModel<List<SpaceReplyModel>> replyCommentsPage;

    /**
     * Marked transient, so the rendered text is null after deserialization until setContent is
     * called again.
     */
    private transient SpannableString content;
    /**
     * isShowAll and absoluteX are not transient. They are serialized along with the comment data.
     */
    private boolean isShowAll;

    private int absoluteX;

    public String getId() {
        return id;
    }

    public String getName() {
        return simpleUserInfo != null ? simpleUserInfo.getName() : "";
    }

    /**
     * Returns the author's SimpleUserInfo id, or an empty string when there is no author.
     */
    public String getVisitorId() {
        return simpleUserInfo != null ? simpleUserInfo.getId() : "";
    }

    /**
     * Returns the author's photo, which SimpleUserInfo has already blanked if it is under
     * /static/images/. Gives an empty string when there is no author, and null if the author's
     * photo is null.
     */
    public String getHeadId() {
        return simpleUserInfo != null ? simpleUserInfo.getPhoto() : "";
    }

    public SpannableString getContent() {
        return content;
    }

    public void setContent(SpannableString content) {
        this.content = content;
    }

    public SimpleUserInfo getSimpleUserInfo() {
        return simpleUserInfo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getText() {
        return text;
    }

    /**
     * Caps the value at 999 on read, so 1500 gives 999. setLikeCount stores the raw number, and
     * negative values pass through.
     */
    public int getLikeCount() {
        return likeCount > 999 ? 999 : likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Applies the same 999 cap as getLikeCount. replyCount has no setter.
     */
    public int getReplyCount() {
        return replyCount > 999 ? 999 : replyCount;
    }

    public List<SpaceReplyModel> getReplyComments() {
        return replyComments;
    }

    public PageModel<List<SpaceReplyModel>> getReplyCommentsPage() {
        return replyCommentsPage;
    }

    public void setReplyComments(List<SpaceReplyModel> replyComments) {
        this.replyComments = replyComments;
    }

    public boolean isIfLike() {
        return ifLike;
    }

    public void setIfLike(boolean ifLike) {
        this.ifLike = ifLike;
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    public void setShowAll(boolean showAll) {
        isShowAll = showAll;
    }

    public int getAbsoluteX() {
        return absoluteX;
    }

    public void setAbsoluteX(int absoluteX) {
        this.absoluteX = absoluteX;
    }
}
