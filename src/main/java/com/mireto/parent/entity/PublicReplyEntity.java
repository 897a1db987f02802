/*
 * Holds one reply in a public space: ids, type, creator type, user ids, message text and a create
 * date. Every field is read-only. getCreateDate is the only getter that transforms its value.
 */
package com.mireto.parent.entity;

import android.text.TextUtils;

import com.mireto.common.utils.CalendarUtil;

import java.io.Serializable;

/**
 * 功能：    空间公开回复
 */

public class PublicReplyEntity extends SpaceResModel implements Serializable{

    private static final long serialVersionUID = 5436080420186575779L;

    private String id;
    private String publicId;
    private String type;
    private String qaId;
    private String createType;
    private String userIds;
    private String msgText;
    private String createDate;

    public String getId() {
        return id;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getQaId() {
        return qaId;
    }

    public String getType() {
        return type;
    }

    public String getCreateType() {
        return createType;
    }

    public String getMsgText() {
        return msgText;
    }

    public String getUserIds() {
        return userIds;
    }

    /**
     * Works the same way as PublicAnswerEntity.getCreateDate. Empty or null input gives an empty
     * string. Otherwise the text goes through StringToLong, then through getTimeStateNew as a
     * decimal string.
     */
    public String getCreateDate() {
        if (!TextUtils.isEmpty(createDate)){
            long time = CalendarUtil.StringToLong(createDate);
            String createTime = CalendarUtil.getTimeStateNew(time + "");
            return createTime;
        }
        return "";
    }
}
