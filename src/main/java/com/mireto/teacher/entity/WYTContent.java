/*
 * Represents one knowledge point node in a tree: id, name, int level, the two strings xueke and
 * nianji, a position and a list of WYTResource videos. The annotation binds the class to
 * WYTProvinceParent as the item type the tree RecyclerView library uses when it builds rows.
 */
package com.mireto.teacher.entity;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.common.city.WYTProvinceParent;
import java.io.Serializable;
import java.util.List;

/**
 * 外语通知识点节点
 */
@TreeItemClass(iClass = WYTProvinceParent.class)
public class WYTContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int level;
    private String xueke;
    private String nianji;
    /**
     * Primitive int, so 0 when unset; nothing here keeps position in step with list order.
     */
    private int position;
    /**
     * Null until set.
     */
    private List<WYTResource> videos;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getXueke() {
        return xueke;
    }

    public void setXueke(String xueke) {
        this.xueke = xueke;
    }

    public String getNianji() {
        return nianji;
    }

    public void setNianji(String nianji) {
        this.nianji = nianji;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<WYTResource> getVideos() {
        return videos;
    }

    public void setVideos(List<WYTResource> videos) {
        this.videos = videos;
    }
}
