/*
 * Holds one question-and-answer entry from a public space: ids, title, description, close date,
 * status, rating and creator. The creator is exposed mainly through its name. getCreateDate turns
 * the stored date text into a display string.
 */
package com.mireto.parent.entity;

import android.text.TextUtils;

import com.mireto.common.utils.CalendarUtil;
import com.mireto.teacher.entity.MeInfo;

import java.io.Serializable;

/**
 * 功能：    空间公开问答内容
 */

public class PublicAnswerEntity extends SpaceResModel implements Serializable{

    private static final long serialVersionUID = -5637269198291628063L;

    private String id;
    private String publicId;
    private String createById;
    private String title;
    private String description;
    private String closeDate;
    private MeInfo creator;
    private int status;
    private int rating;
    private String createDate;

    public String getId() {
        return id;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getCreateById() {
        return createById;
    }

    /**
     * Returns an empty string when no creator is attached, and the creator's name otherwise.
     */
    public String getCreateName() {
        return creator != null ?creator.getName() : "";
    }

    public String getTitle() {
        return title;
    }

    /**
     * Exposes the description field under the shorter name getDesc.
     */
    public String getDesc() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public int getRating() {
        return rating;
    }

    /**
     * A null or empty createDate gives an empty string. Otherwise CalendarUtil.StringToLong
     * converts the text to a long. That number is passed as a decimal string to
     * CalendarUtil.getTimeStateNew, which produces the display text.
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
