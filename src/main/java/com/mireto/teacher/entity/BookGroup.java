/*
 * Serializable group of EduResource items under a group type and a display name; the list is
 * stored as given, with no copy.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.EduResource;
import java.io.Serializable;
import java.util.List;

/**
 * 课下的资源分组
 */
public class BookGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Group type is a free string; nothing here checks its values.
     */
    private String groupType;
    private String groupName;
    /**
     * Null until setItems is called.
     */
    private List<EduResource> items;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<EduResource> getItems() {
        return items;
    }

    public void setItems(List<EduResource> items) {
        this.items = items;
    }
}
