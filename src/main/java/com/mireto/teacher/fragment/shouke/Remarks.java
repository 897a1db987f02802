/*
 * Extra payload attached to a classroom command; each constructor fills one group of fields for
 * one kind of command and leaves the rest at their defaults (0, false or null), so a reader should
 * only look at the group that command's kind uses. Only count, group, homeworkId and questionId
 * can be changed after construction; the others are fixed by whichever constructor ran.
 */
package com.mireto.teacher.fragment.shouke;

import java.io.Serializable;

/**
 * 指令的附加内容，各类指令只填其中用到的部分
 */
public class Remarks implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;               //点名方式
    /**
     * Stays 0 unless set through setCount; no constructor fills it.
     */
    private int count;              //随机点名人数
    private String tagId;           //资源所在课时
    private boolean group;          //图片组
    //作业
    private String homeworkId;
    private String questionId;
    private String name;
    private String userId;
    private String photo;
    //文档翻页、点读、图片滚动
    private int pageNo;
    private int index;
    private String resType;
    private String resourceId;
    //随堂反馈
    private String pictureIds;
    private String soundIds;
    private String videoIds;
    private String resourceIds;

    /**
     * Empty payload that callers fill afterwards, for example with setHomeworkId alone.
     */
    public Remarks() {
    }

    /**
     * Java picks between this and the int constructor by argument type, so new Remarks("5") sets
     * tagId while new Remarks(5) sets type.
     */
    public Remarks(String tagId) {
        this.tagId = tagId;
    }

    public Remarks(int type) {
        this.type = type;
    }

    /**
     * Five Strings select this homework constructor; the four-String constructor below is chosen
     * by its arity and fills the feedback ids instead.
     */
    public Remarks(String homeworkId, String questionId, String name, String userId, String photo) {
        this.homeworkId = homeworkId;
        this.questionId = questionId;
        this.name = name;
        this.userId = userId;
        this.photo = photo;
    }

    /**
     * @param pageNo     页码
     * @param index      点读段落序号 / 图片滚动距离
     * @param resType    flash / read / image
     * @param resourceId 资源id
     */
    public Remarks(int pageNo, int index, String resType, String resourceId) {
        this.pageNo = pageNo;
        this.index = index;
        this.resType = resType;
        this.resourceId = resourceId;
    }

    /**
     * Feedback resources split by kind; any argument may be null and then stays null in the
     * payload.
     */
    public Remarks(String pictureIds, String soundIds, String videoIds, String resourceIds) {
        this.pictureIds = pictureIds;
        this.soundIds = soundIds;
        this.videoIds = videoIds;
        this.resourceIds = resourceIds;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTagId() {
        return tagId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getIndex() {
        return index;
    }

    public String getResType() {
        return resType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getPictureIds() {
        return pictureIds;
    }

    public String getSoundIds() {
        return soundIds;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public String getResourceIds() {
        return resourceIds;
    }
}
