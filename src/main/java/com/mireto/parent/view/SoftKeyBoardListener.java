/*
 * Detects the soft keyboard by measuring the decor view's visible window frame on every global
 * layout pass and comparing its height with a remembered baseline. A drop of more than MIN_CHANGE
 * pixels is reported as the keyboard showing, and a rise of more than MIN_CHANGE pixels as it
 * hiding; in both cases the difference is passed as the height.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出和收起：根据窗口可见区域高度的变化判断，回调键盘高度
 */
public class SoftKeyBoardListener {

    /**
     * 可见高度变化超过这个值才算键盘弹出或收起
     */
    private static final int MIN_CHANGE = 200;

    private View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout pass only records the baseline and reports nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // The baseline moves only when a change is reported; smaller shifts are ignored
                // and keep being measured against the old baseline. For example, a baseline of
                // 1800 and a visible height of 1000 report keyBoardShow(800) and set the baseline
                // to 1000; going back to 1800 then reports keyBoardHide(800).
                if (rootViewVisibleHeight - visibleHeight > MIN_CHANGE) {
                    if (listener != null) {
                        listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > MIN_CHANGE) {
                    if (listener != null) {
                        listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // No reference to the instance is kept here; the layout listener registered in the
        // constructor holds it.
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
