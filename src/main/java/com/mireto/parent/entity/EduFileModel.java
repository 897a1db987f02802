/*
 * Serializable holder for one uploaded file resource: an id, the original name, a type and an
 * extension as strings, plus two int sharing values, all set and read through plain accessors.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 上传后的文件资源
 */
public class EduFileModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String origName;
    private String type;
    private String ext;
    /**
     * Both int fields default to 0 when never set, so a 0 here cannot be told apart from a value
     * that was never filled in.
     */
    private int ifShared;
    private int sharedScope;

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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getIfShared() {
        return ifShared;
    }

    public void setIfShared(int ifShared) {
        this.ifShared = ifShared;
    }

    public int getSharedScope() {
        return sharedScope;
    }

    public void setSharedScope(int sharedScope) {
        this.sharedScope = sharedScope;
    }

}
