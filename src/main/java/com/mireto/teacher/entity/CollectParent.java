/*
 * Serializable collection category with type, type name and count, exposed only through getters;
 * code here never assigns them, so they keep their defaults unless deserialized.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 收藏分类：类别、名称与收藏数
 */
public class CollectParent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String typeName;
    private int count;

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getCount() {
        return count;
    }
}
