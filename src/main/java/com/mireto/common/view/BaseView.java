/*
 * Base for custom-drawn charts that keeps the context and screen density for subclasses, so sizes
 * in dp can be turned into pixels, e.g. 10dp at density 3 gives 30px.
 */
package com.mireto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自绘图表的基类
 */
public abstract class BaseView extends View {

    protected Context mContext;
    protected float density;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        density = context.getResources().getDisplayMetrics().density;
    }
}
