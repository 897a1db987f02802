/*
 * Decides for each gesture whether to intercept by summing the absolute horizontal and vertical
 * movement since ACTION_DOWN. While horizontal travel is larger, it declines, so a horizontally
 * scrolling child keeps the touch.
 */
package com.mireto.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 内含横向滑动内容（图片轮播等）的 ScrollView：只在竖向滑动为主时拦截触摸，横向滑动留给子 View
 */
public class AdScrollView extends ScrollView {

    private float xDistance, yDistance, xLast, yLast;

    public AdScrollView(Context context) {
        super(context);
    }

    public AdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals reset with each new gesture, so earlier gestures do not affect the
                // decision.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // Moves of (10,4) then (3,8) total x 13 and y 12, so it still declines. A further
                // (0,5) makes y 17, and the event is handed to ScrollView, which may start
                // scrolling. A tie also goes to ScrollView.
                if (xDistance > yDistance) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
