/*
 * Holds one video entry as three strings, id, name and vkname, each null until set and stored by
 * its setter without checks.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 外语通视频
 */
public class WYTResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String vkname;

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

    public String getVkname() {
        return vkname;
    }

    public void setVkname(String vkname) {
        this.vkname = vkname;
    }
}
