/*
 * Data item for a tree list. The TreeItemClass annotation names SkCountyParent as its item class
 * for the treerecyclerview library. It holds the same four String fields as SkChildResource, plus
 * a PhotoModel list and a list of child entries.
 */
package com.mireto.student.entity;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.fragment.shouke.SkCountyParent;
import java.io.Serializable;
import java.util.List;

/**
 * 授课资源（树形列表一级）
 */
@TreeItemClass(iClass = SkCountyParent.class)
public class SkResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String origName;
    private String type;
    private String tagId;
    /**
     * Images attached to this resource; they are kept apart from the child list.
     */
    private List<PhotoModel> urlList;
    /**
     * Children of this node. Because SkChildResource carries no list of its own, the tree is two
     * levels deep.
     */
    private List<SkChildResource> skChildResource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrigName() {
        return origName;
    }

    public void setOrigName(String origName) {
        this.origName = origName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public List<PhotoModel> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<PhotoModel> urlList) {
        this.urlList = urlList;
    }

    public List<SkChildResource> getSkChildResource() {
        return skChildResource;
    }

    public void setSkChildResource(List<SkChildResource> skChildResource) {
        this.skChildResource = skChildResource;
    }

}
