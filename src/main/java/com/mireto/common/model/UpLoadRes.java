/*
 * Mutable record describing an uploaded resource by id, name, full path and type string, each
 * stored verbatim through its setter.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 上传后的资源
 */
public class UpLoadRes implements Serializable {

    private String id;
    private String name;
    /**
     * The full path is kept as one string; nothing here joins or normalises path parts.
     */
    private String fullPath;
    private String type;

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

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
