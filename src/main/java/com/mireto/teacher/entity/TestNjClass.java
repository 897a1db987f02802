/*
 * A class node in a selectable tree. The TreeItemClass annotation binds it to NJProvinceParent for
 * the tree recycler view. Its children are TestNjChild entries, and the check flag tracks
 * selection.
 */
package com.mireto.teacher.entity;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.common.city.NJProvinceParent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 选人 班级树
 */
@TreeItemClass(iClass = NJProvinceParent.class)
public class TestNjClass implements Serializable {

    private static final long serialVersionUID = -2796381234455043282L;
    private String id;
    private String name;
    private int sort;
    private List<TestNjChild> childOffices;

    /**
     * Only name and children are set; id stays null and sort stays 0.
     */
    public TestNjClass(String name, List<TestNjChild> classlist) {
        this.name = name;
        childOffices = classlist;
    }
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TestNjChild> getClasslist() {

        // A null child list yields a new empty list on each call, so items added to that list are
        // not kept in this object.
        return childOffices == null ? new ArrayList<TestNjChild>() : childOffices;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    private boolean check;
}
