/*
 * Base for entities that carry an avatar: subclasses override getHeadId and getCreateDate, and the
 * resolved address is held in headUrl.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 带头像的实体基类。headUrl 是根据头像资源 id 查到的完整地址，由 UpLoadUtil.getHeadURL 填入
 */
public class HeadModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String headUrl;

    /**
     * 头像资源 id，子类按各自字段返回
     */
    public String getHeadId() {
        // The base returns null, so a subclass that does not override this has no avatar id to
        // look up.
        return null;
    }

    public String getCreateDate() {
        // Also null in the base; only a subclass supplies a date.
        return null;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
