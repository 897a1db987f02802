/*
 * Adds nothing to PicturePageAdapter; it only passes the context and images to its constructor.
 */
package com.mireto.common.adapter;

import android.content.Context;

import com.mireto.teacher.view.MultiplexImage;

import java.util.List;

/**
 * 与 PicturePageAdapter 相同的大图浏览适配器
 */
public class ViewPageAdapter extends PicturePageAdapter {

    public ViewPageAdapter(Context context, List<MultiplexImage> images) {
        super(context, images);
    }
}
