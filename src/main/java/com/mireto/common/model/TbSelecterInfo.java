/*
 * Immutable description of one tab item: a title, a default and a pressed colour, and a default
 * and a pressed resource id, all fixed by the constructor.
 */
package com.mireto.common.model;

/**
 * 底部标签栏的一项：文字、默认/选中颜色、默认/选中图标
 */
public class TbSelecterInfo {

    private String title;
    private int defColor;
    private int pressColor;
    /**
     * The int colour and resource values are stored exactly as passed; nothing here resolves them.
     */
    private int defRes;
    private int pressRes;

    public TbSelecterInfo(String title, int defColor, int pressColor, int defRes, int pressRes) {
        this.title = title;
        this.defColor = defColor;
        this.pressColor = pressColor;
        this.defRes = defRes;
        this.pressRes = pressRes;
    }

    public String getTitle() {
        return title;
    }

    public int getDefColor() {
        return defColor;
    }

    public int getPressColor() {
        return pressColor;
    }

    public int getDefRes() {
        return defRes;
    }

    public int getPressRes() {
        return pressRes;
    }

}
