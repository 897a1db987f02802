/*
 * Gender picker list that reuses DropdownPopAdapter unchanged, so the checked entry shows the
 * check image.
 */
package com.mireto.teacher.adapter;

import android.content.Context;

import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 性别选择adapter：选中项显示对勾
 */
public class MeSexAdapter extends DropdownPopAdapter {

    public MeSexAdapter(Context context, List<CheckEntity> datas) {
        super(context, datas);
    }
}
