/*
 * Holds one space post as a serializable entity: author info, text, like and comment totals,
 * visibility scopes and a page of comments, plus the media fields inherited from SpaceResModel.
 * Several getters derive display values instead of returning raw fields. The author's photo and id
 * come from simpleUserInfo, the creation date is reformatted through CalendarUtil, and counts are
 * capped at 999.
 */
package com.mireto.parent.entity;

import android.text.SpannableString;
import android.text.TextUtils;

import com.mireto.common.model.PageModel;
import com.mireto.common.utils.CalendarUtil;

import java.io.Serializable;
import java.util.List;

public class SpaceDynamicModel extends SpaceResModel implements Serializable {
    private static final long serialVersionUID = -6640498066662848821L;
    private SimpleUserInfo simpleUserInfo;

    private String id, msgText, directeName;
    private String createDate, msgExt;

    private String publicId;//公共空间id

    private int likeCount, commentCount, scopeType;
    private boolean ifLike, ifShared;
    /**
     * Transient, so it is not serialized; after a round trip through serialization it is null
     * until setContent is called again.
     */
    private transient SpannableString content;
    private PageModel<List<SpaceCommentModel>> commentPage;
    private List<Scope> scopes;

    public int getScopeType() {
        return scopeType;
    }

    public void setScopeType(int scopeType) {
        this.scopeType = scopeType;
    }


    /**
     * Falls back to an empty string when no author info is attached, so callers always get a
     * non-null value.
     */
    @Override
    public String getHeadId() {
        SimpleUserInfo simpleUserInfo = getSimpleUserInfo();
        if (simpleUserInfo != null) {
            return simpleUserInfo.getPhoto();
        }
        return "";
    }

    public String getId() {
        return id;
    }

    /**
     * Returns directeName, not the author's name from simpleUserInfo.
     */
    public String getName() {
        return directeName;
    }

    public void setDirecteName(String directeName) {
        this.directeName = directeName;
    }

    public String getVisitorId() {
        SimpleUserInfo simpleUserInfo = getSimpleUserInfo();
        if (simpleUserInfo != null) {
            return simpleUserInfo.getId();
        }
        return "";
    }

    /**
     * 个人资料的publicId
     */
    public String getPersonPublicId() {
        // Scans every scope and keeps the id of the last one whose type is 5. For scopes of types
        // 5, 2 and 5 with ids A, B and C, the result is C. Returns an empty string when scopes is
        // null or has no type 5 entry.
        String personPublicId = "";
        List<Scope> scopes = getScopes();
        if (scopes != null) {
            for (Scope scope : scopes) {
                if (scope.getScopeType() == 5) {
                    personPublicId = scope.getScopeId();
                }
            }
        }
        return personPublicId;
    }

    /**
     * 获取创建时间
     *
     * @return 返回创建时间
     */
    @Override
    public String getCreateDate() {
        // A null or empty createDate yields an empty string. Otherwise CalendarUtil.StringToLong
        // parses the string to a long, and the decimal text of that long is passed to
        // getTimeStateNew, whose result is returned.
        if (!TextUtils.isEmpty(createDate)) {
            long millliseconds = CalendarUtil.StringToLong(createDate);
            String cmmTime = CalendarUtil.getTimeStateNew(millliseconds + "");
            return cmmTime;
        }
        return "";
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public String getMsgText() {
        if (msgText != null) {
            return msgText;
        }
        return "";
    }

    public String getMsgExt() {
        return msgExt;
    }

    public SpannableString getContent() {
        return content;
    }

    public void setContent(SpannableString content) {
        this.content = content;
    }

    public int getLikeCount() {
        // Caps the reported value at 999, so a stored 1500 reads as 999; the field itself keeps
        // the full count set by setLikeCount.
        if (likeCount > 999) {
            return 999;
        }
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isIfLike() {
        return ifLike;
    }

    public void setIfLike(boolean ifLike) {
        this.ifLike = ifLike;
    }

    public int getCommentCount() {
        if (commentCount > 999) {
            return 999;
        }
        return commentCount;
    }

    public boolean isIfShared() {
        return ifShared;
    }

    public String getPublicId() {
        return publicId;
    }

    public PageModel<List<SpaceCommentModel>> getCommentPage() {
        return commentPage;
    }

    public SimpleUserInfo getSimpleUserInfo() {
        return simpleUserInfo;
    }
}
