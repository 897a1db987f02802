/*
 * Serializable node of a textbook outline, holding its id, name, nullable level, counters,
 * subject, a single resource, a resource list and grouped resources, plus UI state for selection
 * and position. The TreeItemClass annotation names ProvinceItemParent as its item class for the
 * tree-recyclerview library.
 */
package com.mireto.teacher.entity;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.common.city.ProvinceItemParent;
import com.mireto.student.entity.EduResource;
import java.io.Serializable;
import java.util.List;

/**
 * 教材目录节点（单元、课），带资源与资源分组
 */
@TreeItemClass(iClass = ProvinceItemParent.class)
public class BookContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Boxed Integer, so an absent level stays null; unboxing it into an int throws
     * NullPointerException.
     */
    private Integer level;
    /**
     * count and sort default to 0 when not set.
     */
    private int count;
    private int sort;
    private String subject;
    /**
     * A single resource kept apart from the resources list and the groups.
     */
    private EduResource resource;
    private List<EduResource> resources;
    /**
     * Grouped resources, each BookGroup carrying its own item list.
     */
    private List<BookGroup> groups;
    /**
     * check, checkNum and position are set by no constructor and start as false, 0 and 0.
     */
    private boolean check;
    private int checkNum;
    private int position;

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

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public EduResource getResource() {
        return resource;
    }

    public void setResource(EduResource resource) {
        this.resource = resource;
    }

    public List<EduResource> getResources() {
        return resources;
    }

    public void setResources(List<EduResource> resources) {
        this.resources = resources;
    }

    public List<BookGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<BookGroup> groups) {
        this.groups = groups;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
