/*
 * Holds one selectable choice for exam type or name: the parent it belongs to, a name, a short
 * nick and a checked flag, all set by the only constructor.
 */
package com.mireto.teacher.entity.examModel;

import java.io.Serializable;

/**
 * 考试类型、名称的选择项
 */
public class ExamCheckBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parent;
    private String name;
    private String nick;
    private boolean check;

    public ExamCheckBean(String parent, String name, String nick, boolean check) {
        this.parent = parent;
        this.name = name;
        this.nick = nick;
        this.check = check;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * The boolean is read through getCheck rather than isCheck; code that looks the flag up by
     * accessor name must use getCheck.
     */
    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
