/*
 * Adds nothing of its own. The constructor passes the context, the CheckEntity list and the
 * pressed colour straight to DropdownViewAdapter, so all behaviour is the parent's.
 */
package com.mireto.parent.adapter;

import android.content.Context;

import com.mireto.teacher.adapter.DropdownViewAdapter;
import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 空间下拉框（SpaceDropView）的列表adapter，与老师端下拉控件的列表相同
 */
public class SpaceDropChildAdapter extends DropdownViewAdapter {

    public SpaceDropChildAdapter(Context context, List<CheckEntity> datas, int pressColor) {
        super(context, datas, pressColor);
    }
}
