/*
 * Public-field value for one date on a two-bar chart, filled through the constructor.
 */
package com.mireto.common.model;

/**
 * 双柱状图的一组数据：左柱、右柱和日期
 */
public class DoubleBarDateChartInfo {

    public int left;
    public int right;
    public String date;

    public DoubleBarDateChartInfo(int left, int right, String date) {
        this.left = left;
        this.right = right;
        this.date = date;
    }
}
