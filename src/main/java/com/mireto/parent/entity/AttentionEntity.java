/*
 * A person in an attention or follower list, extending HeadModel. The longer constructor fills the
 * role and class; the shorter one leaves them null. uid is only set through its setter.
 * getPosition reads the same field as getRoleNames.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 关注/粉丝列表中的一个人，type 0 未关注，1 已关注
 */
public class AttentionEntity extends HeadModel implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int type;
    private String roleNames;
    private String className;
    private String desc;
    private String uid;

    public AttentionEntity(String id, String name, int type, String roleNames, String className, String desc) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.roleNames = roleNames;
        this.className = className;
        this.desc = desc;
    }

    /**
     * Creates an entry without role or class, so getRoleNames, getPosition and getClassName return
     * null until they are set.
     */
    public AttentionEntity(String id, String name, int type, String desc) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.desc = desc;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 职务即角色名称
     */
    public String getPosition() {
        // Because this returns the roleNames field, setRoleNames changes the position as well.
        return roleNames;
    }

}
