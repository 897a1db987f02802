/*
 * Immutable value for one chart entry: the constructor sets every field once and only getters
 * follow, so changing an entry means building a new instance.
 */
package com.mireto.common.model;

/**
 * 环形图的一项：颜色、数值、文字颜色、是否突出显示、文字
 */
public class JerryChartInfo {

    private int color;
    private float progress;
    private int textColor;
    /**
     * Read back through isFloat(); the constructor takes its arguments in the order color,
     * progress, textColor, isFloat, text.
     */
    private boolean isFloat;
    private String text;

    public JerryChartInfo(int color, float progress, int textColor, boolean isFloat, String text) {
        this.color = color;
        this.progress = progress;
        this.textColor = textColor;
        this.isFloat = isFloat;
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public float getProgress() {
        return progress;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isFloat() {
        return isFloat;
    }

    public String getText() {
        return text;
    }

}
