/*
 * Groups a list of WeiKeChild cells under one subject name; both fields start null, and the
 * explicit no-arg constructor is the only one, so values are filled through the setters.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个学科下的微课
 */
public class WeiKeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subjectName;
    private List<WeiKeChild> list;

    public WeiKeModel() {
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public List<WeiKeChild> getList() {
        return list;
    }

    public void setList(List<WeiKeChild> list) {
        this.list = list;
    }
}
