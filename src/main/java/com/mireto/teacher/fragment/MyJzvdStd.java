/*
 * Subclass of the JzvdStd video player that only passes both constructors through, including the
 * attribute-set one used when the view is inflated from layout XML.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 视频播放控件
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
