/*
 * Serializable menu entry with public content text and a checked flag, accessed directly.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 菜单项
 */
public class EduMenuItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;


    public String content;
    public boolean isChecked;
}
