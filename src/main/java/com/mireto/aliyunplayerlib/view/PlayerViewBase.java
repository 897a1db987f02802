/*
 * Base container for the player overlay views. It inflates the layout a subclass names and then
 * lets the subclass look up its children, all from inside each constructor. It can also stop
 * touches from reaching its children by intercepting them.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class PlayerViewBase extends RelativeLayout {

    private boolean mChildViewsCanTouch = true;

    public PlayerViewBase(Context context) {
        super(context);
        init();
    }

    public PlayerViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs from the superclass constructor, before any subclass field initializers. A field
        // set in initViews must not have an initializer of its own, or the initializer would
        // overwrite it afterwards.
        LayoutInflater.from(getContext()).inflate(getLayoutXml(), this, true);
        initViews();
    }

    protected abstract int getLayoutXml();

    protected abstract void initViews();

    public void setChildViewsCanTouch(boolean touch) {
        mChildViewsCanTouch = touch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touch is disabled this always returns true. Every gesture is then taken by this
        // container and never reaches its children.
        return !mChildViewsCanTouch || super.onInterceptTouchEvent(ev);
    }
}
