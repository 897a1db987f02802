/*
 * Groups the per-class active-duration records of one grade under that grade's name, with
 * read-only access.
 */
package com.mireto.manager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个年级下各班级的活跃时长
 */
public class DurationList implements Serializable {
    private static final long serialVersionUID = 6630974129158841057L;

    private String gradeName;
    /**
     * One OfficeDuration per class. Null when it has never been assigned.
     */
    private List<OfficeDuration> list;

    public String getGradeName() {
        return gradeName;
    }

    public List<OfficeDuration> getList() {
        return list;
    }
}
