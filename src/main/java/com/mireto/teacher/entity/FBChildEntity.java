/*
 * Extends SpaceResModel with its own head id and creation date, overriding those parent getters to
 * return this class's fields, plus an int status and three display flags.
 */
package com.mireto.teacher.entity;

import com.mireto.parent.entity.SpaceResModel;

/**
 * 随堂反馈的一条：上传人头像、时间，以及图片、视频、文件资源（资源部分见 SpaceResModel）
 * statu 0 上传中，其余为已上传；check/open/full 为课堂大屏上的显示状态
 */
public class FBChildEntity extends SpaceResModel {

    private static final long serialVersionUID = 1L;

    private String headId;
    private String createDate;
    private int statu;
    private boolean check;
    private boolean open;
    private boolean full;

    /**
     * Leaves every field at its default: null strings, status 0, flags false.
     */
    public FBChildEntity() {
    }

    /**
     * Overrides the parent getter to return the headId field of this class, which setHeadId here
     * assigns.
     */
    @Override
    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    /**
     * Same override pattern as getHeadId, for the creation date.
     */
    @Override
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }
}
