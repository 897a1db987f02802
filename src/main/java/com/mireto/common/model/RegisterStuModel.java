/*
 * Mutable result record holding a uid, a login name and a name together with an integer status and
 * a message; all five fields use plain setters with no checks.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 注册结果
 */
public class RegisterStuModel implements Serializable {

    private String uid;
    private String loginName;
    private String name;
    /**
     * An int defaults to 0 when never set, so a missing status reads as 0 rather than null.
     */
    private int status;
    private String message;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
