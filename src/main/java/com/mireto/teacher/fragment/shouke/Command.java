/*
 * A serializable command message. Three constructors fill the common fields (platform, role, time,
 * type and action). The two longer ones chain to the shortest, then add either the timer fields or
 * the classroom, class, book and tag ids. Fields that the chosen constructor does not set stay
 * null. resourceId, attType and remarks can be set after construction, while the rest are
 * read-only. An instance travels inside EchoModel.
 */
package com.mireto.teacher.fragment.shouke;

import java.io.Serializable;
import java.util.List;

/**
 * 课堂指令：Android端与PC端之间经websocket收发
 */
public class Command implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized commands readable after class changes that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    private String fromPlatform;    //发送端 Android / PC
    private String role;            //发送者角色
    private long time;              //发送时间
    private String type;            //指令类别 class / resource / homework / timer / callName / docRead ...
    private String subType;         //计时器类别 countUp / countDown
    private String action;          //具体动作
    private String timerTime;       //计时器时间
    private String resourceId;
    private String attType;
    private String classRoomId;
    private String classId;
    private String bookId;
    private String tagId;
    private List<String> stuIds;    //被点名的学生
    private Remarks remarks;

    public Command(String fromPlatform, String role, long time, String type, String action) {
        this.fromPlatform = fromPlatform;
        this.role = role;
        this.time = time;
        this.type = type;
        this.action = action;
    }

    /**
     * 计时器指令
     */
    public Command(String fromPlatform, String role, long time, String type, String subType, String action, String timerTime) {
        // Chaining to the base constructor fills the common fields the same way, and the
        // classroom, class, book and tag ids stay null.
        this(fromPlatform, role, time, type, action);
        this.subType = subType;
        this.timerTime = timerTime;
    }

    /**
     * 课堂指令，带上课堂、班级、教材和课时
     */
    public Command(String fromPlatform, String role, long time, String type, String action, String classRoomId,
                   String classId, String bookId, String tagId) {
        // Chaining to the base constructor fills the common fields, while subType and timerTime
        // stay null for this kind of command.
        this(fromPlatform, role, time, type, action);
        this.classRoomId = classRoomId;
        this.classId = classId;
        this.bookId = bookId;
        this.tagId = tagId;
    }

    public String getFromPlatform() {
        return fromPlatform;
    }

    public String getRole() {
        return role;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getAction() {
        return action;
    }

    public String getTimerTime() {
        return timerTime;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getAttType() {
        return attType;
    }

    public void setAttType(String attType) {
        this.attType = attType;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getClassId() {
        return classId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTagId() {
        return tagId;
    }

    public List<String> getStuIds() {
        return stuIds;
    }

    public Remarks getRemarks() {
        return remarks;
    }

    public void setRemarks(Remarks remarks) {
        this.remarks = remarks;
    }
}
