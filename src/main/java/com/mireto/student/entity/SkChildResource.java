/*
 * Serializable bean for one child entry under an SkResource, with id, origName, type and tagId,
 * all Strings. It has the same four fields as SkResource but no image list and no children of its
 * own, so nesting stops at this level.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/**
 * 授课资源分组下的子资源
 */
public class SkChildResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String origName;
    private String type;
    private String tagId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrigName() {
        return origName;
    }

    public void setOrigName(String origName) {
        this.origName = origName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

}
