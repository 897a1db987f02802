/*
 * Dropdown list adapter that binds rows exactly as DropdownPopAdapter does, except the caller
 * supplies the colour for checked rows at construction.
 */
package com.mireto.teacher.adapter;

import android.content.Context;

import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 下拉控件的列表adapter，与下拉弹框同样显示，选中项用给定的按下色
 */
public class DropdownViewAdapter extends DropdownPopAdapter {

    public DropdownViewAdapter(Context context, List<CheckEntity> datas, int pressColor) {
        super(context, datas);
        setPressColor(pressColor);
    }
}
