/*
 * An envelope that pairs a classroom id with one Command and an optional recipient id. The
 * two-argument constructor leaves toUserId null. There are no setters, so every field is fixed at
 * construction.
 */
package com.mireto.teacher.fragment.shouke;

import java.io.Serializable;

/**
 * websocket消息体：课堂id + 指令
 */
public class EchoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String classRoomId;
    private String toUserId;    //接收人，空为全课堂
    private Command command;

    public EchoModel(String classRoomId, Command command) {
        this.classRoomId = classRoomId;
        this.command = command;
    }

    /**
     * Use this constructor to address one recipient; the command object is stored as given.
     */
    public EchoModel(String classRoomId, String toUserId, Command command) {
        this.classRoomId = classRoomId;
        this.toUserId = toUserId;
        this.command = command;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public Command getCommand() {
        return command;
    }
}
