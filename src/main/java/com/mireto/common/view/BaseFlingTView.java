/*
 * A draggable chart view that stops scrollable parents such as ViewPager from taking over touches
 * while a finger is down.
 */
package com.mireto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 与 BaseFlingView 相同，放在可滑动的父布局（如 ViewPager）中时，拖动期间不让父布局拦截触摸
 */
public abstract class BaseFlingTView extends BaseFlingView {

    public BaseFlingTView(Context context) {
        this(context, null);
    }

    public BaseFlingTView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFlingTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Every event other than UP or CANCEL asks the parent not to intercept. UP and CANCEL
            // release it, so the parent can scroll again once the gesture ends.
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }
}
