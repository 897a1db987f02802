/*
 * Describes a resource by id, name, type and url, all strings, plus a videoId.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class EduVendorResource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Has a getter but no setter, and nothing in this class assigns it, so getVideoId returns null
     * unless code writes the field directly.
     */
    private String videoId;

    private String id;
    private String name;
    private String type;
    private String url;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getVideoId() {
        return videoId;
    }
}
