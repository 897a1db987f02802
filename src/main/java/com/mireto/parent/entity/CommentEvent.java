/*
 * Carries a Command and, optionally, a photo list, a tag id and a local flag, all exposed only
 * through getters. The one-argument constructor leaves list and tagId null and local false, so
 * receivers must check them before use.
 */
package com.mireto.parent.entity;

import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.fragment.shouke.Command;

import java.util.List;

/**
 * 课堂指令到达或发出时通知页面；发出资源时带图片列表和课时 id，local 表示本机发出
 */
public class CommentEvent {

    private Command command;
    private List<PhotoModel> list;
    private String tagId;
    private boolean local;

    public CommentEvent(Command command) {
        this.command = command;
    }

    public CommentEvent(Command command, List<PhotoModel> list, String tagId, boolean local) {
        this.command = command;
        this.list = list;
        this.tagId = tagId;
        this.local = local;
    }

    public Command getCommand() {
        return command;
    }

    public List<PhotoModel> getList() {
        return list;
    }

    public String getTagId() {
        return tagId;
    }

    public boolean isLocal() {
        return local;
    }
}
