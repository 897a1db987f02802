/*
 * A serializable record of a bound child with getters and setters only. There is no constructor,
 * so every string starts null and ifDefault starts false. ChildListAdapter reads the name,
 * className and ifDefault to draw a row and passes getId to its callbacks.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 家长绑定的孩子
 */
public class DefaultChild implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String userName;
    private String className;
    /**
     * This flag selects whether ChildListAdapter shows "默认" without a click action or "设为默认" with
     * one.
     */
    private boolean ifDefault;
    private String photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isIfDefault() {
        return ifDefault;
    }

    public void setIfDefault(boolean ifDefault) {
        this.ifDefault = ifDefault;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

}
