/*
 * Holds one class under a school: id, name, an oid string and a check flag that starts false; the
 * string fields are null until set and the setters store them unchecked.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 学校下的班级
 */
public class TestNjChild implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String oid;
    private boolean check;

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

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
