/*
 * Holds one answer entry for an answer-card question: the answer id, the item position and its
 * text, plus an optional resource id. The three-argument constructor leaves resId null and the
 * four-argument one sets it too; there is no no-arg constructor.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 答题卡一道题的一个作答项
 */
public class SkAnswerChild implements Serializable {

    private static final long serialVersionUID = 1L;

    private String aId;
    /**
     * Position of this entry within its question; no range check is made.
     */
    private int itemIndex;
    private String content;
    private String resId;

    public SkAnswerChild(String aId, int itemIndex, String content) {
        this.aId = aId;
        this.itemIndex = itemIndex;
        this.content = content;
    }

    public SkAnswerChild(String aId, int itemIndex, String content, String resId) {
        this.aId = aId;
        this.itemIndex = itemIndex;
        this.content = content;
        this.resId = resId;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }
}
