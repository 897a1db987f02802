/*
 * StuPagerFragment reads count for its all-mistakes row, list for the per-type rows (null is
 * allowed) and subject for the screen it opens.
 */
package com.mireto.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个学科的错题统计：总错题数及各题型的错题数
 */
public class WrongGroupModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subject;
    private int count;
    private List<WrongChild> list;

    public String getSubject() {
        return subject;
    }

    public int getCount() {
        return count;
    }

    public List<WrongChild> getList() {
        return list;
    }
}
