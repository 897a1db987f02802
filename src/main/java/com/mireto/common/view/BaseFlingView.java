/*
 * Gives chart views drag and fling along one axis and exposes the position as flingOffset for
 * subclasses to draw with. A GestureDetector applies drags straight to the offset and starts a
 * Scroller animation for flings. computeScroll reads that animation frame by frame. setOffset
 * clamps every change to the range set by init. Subclasses must call init with a positive maximum,
 * or touches go to plain View handling and nothing moves.
 */
package com.mireto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 可拖动/惯性滑动的图表基类
 * 子类在 onDraw 中用 flingOffset 平移内容，内容超出控件时调用 init(type, maxFling) 设置最大偏移
 * X 方向手指左移时偏移增大；Y 方向手指下拉时偏移增大（内容自下而上排列，超出顶部的部分下拉可见）
 */
public abstract class BaseFlingView extends View {

    protected Context mContext;
    /**
     * Filled in by onSizeChanged for subclasses to lay out with; zero until the first layout.
     */
    protected float mWidth;
    protected float mHeight;
    protected float density;
    // 当前偏移，取值 0 ~ maxFling
    protected float flingOffset;

    private FlingType flingType = FlingType.X;
    private float maxFling;
    private GestureDetector detector;
    private Scroller scroller;

    public BaseFlingView(Context context) {
        this(context, null);
    }

    public BaseFlingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFlingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        density = context.getResources().getDisplayMetrics().density;
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling when a new touch begins. Returning true lets the detector
                // receive the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so moving the finger left gives
                // a positive value and a larger offset. Y is negated, so pulling down grows the
                // offset.
                setOffset(flingOffset + (flingType == FlingType.X ? distanceX : -distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int start = (int) flingOffset;
                if (flingType == FlingType.X) {
                    // Velocity is negated on X for the same reason as in onScroll. The Scroller's
                    // bounds of 0 and maxFling keep the animation inside the range.
                    scroller.fling(start, 0, (int) -velocityX, 0, 0, (int) maxFling, 0, 0);
                } else {
                    scroller.fling(0, start, 0, (int) velocityY, 0, 0, 0, (int) maxFling);
                }
                // Starts the frame loop that drives computeScroll.
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /**
     * 设置拖动方向和最大偏移（内容尺寸减控件尺寸，小于 0 时不可拖动）
     */
    protected void init(FlingType type, float maxFling) {
        this.flingType = type;
        // A negative content overflow becomes 0, which turns dragging off.
        this.maxFling = Math.max(0, maxFling);
        // Clamps the current offset to the new range, e.g. an offset of 300 with a new maximum of
        // 200 becomes 200.
        setOffset(flingOffset);
    }

    private void setOffset(float offset) {
        // Keeps 0 <= flingOffset <= maxFling and redraws.
        flingOffset = Math.max(0, Math.min(maxFling, offset));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without room to move, events skip the detector.
        if (maxFling <= 0) {
            return super.onTouchEvent(event);
        }
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame copies the Scroller position into the offset and asks for another frame
            // until the fling ends.
            setOffset(flingType == FlingType.X ? scroller.getCurrX() : scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
