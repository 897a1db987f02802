/*
 * Carries one feedback entry: its date, text, reply and a numeric status. The no-argument
 * constructor leaves every field to be filled by parsing. The three-argument one builds an entry
 * locally.
 */
package com.mireto.manager.entity;

import java.io.Serializable;

/**
 * 反馈记录：内容、时间、回复和状态（0 未回复，1 已查阅，2 已回复）
 */
public class MaFeedBackInfo implements Serializable {
    private static final long serialVersionUID = 3301546127489052730L;

    private String createDate;
    private String content;
    private String reply;
    /**
     * Neither constructor assigns this, so it stays 0 unless set by parsing. For example, an entry
     * built with the three-argument constructor always reports 0.
     */
    private int status;

    public MaFeedBackInfo() {
    }

    public MaFeedBackInfo(String createDate, String content, String reply) {
        this.createDate = createDate;
        this.content = content;
        this.reply = reply;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }

    public int getStatus() {
        return status;
    }
}
