/*
 * Makes room for a translucent status bar by pushing a title bar's content down by the status bar
 * height, which is read from the system dimension resource.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * 沉浸式状态栏：给标题栏加上状态栏高度的上边距
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system resource is not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setPaddingSmart(Context context, View view) {
        if (Build.VERSION.SDK_INT >= 21 && view != null) {
            int statusHeight = getStatusBarHeight(context);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only a fixed height grows; MATCH_PARENT and WRAP_CONTENT are negative and stay as
            // they are. Example: a 144px bar with a 72px status bar becomes 216px and gains 72px
            // of top padding. Each call adds the height again, so call once per view.
            if (lp != null && lp.height > 0) {
                lp.height += statusHeight;
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
