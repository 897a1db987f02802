/*
 * Keeps the soft keyboard from covering input on full-screen pages by shrinking the activity's
 * content view to the visible window area. assistActivity attaches a global-layout listener to the
 * first child of the content frame. On each layout pass the listener compares the visible bottom
 * edge with the last one it saw. When that edge has changed, it sets the child's height to fit
 * above the keyboard, or back to MATCH_PARENT. Call it after setContentView; if the content frame
 * has no child yet, nothing is attached.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 沉浸式（全屏）页面中 adjustResize 不起作用，软键盘弹出时手动把内容区高度缩到可见区域
 */
public class SoftHideKeyBoardUtil {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always runs the resize check.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        // Only the listener it registers keeps this instance alive; the new object itself is not
        // kept.
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent == null) {
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the root height counts as an open keyboard.
            // Example: root 2000px and visible bottom 1200 give a difference of 800 > 500, so the
            // height becomes 1200. A bottom of 1900 gives a difference of 100, which is treated as
            // closed.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // Stored only after a change, so repeated layouts with the same visible frame do
            // nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
