/*
 * Reads screen facts for layout: visible window size, screen height, orientation, a large-screen
 * test, and navigation bar presence and height. initNavigationBar combines the last two, sizing a
 * bottom spacer view to the bar height or hiding it. Bar presence comes from
 * DeviceUtil.checkDeviceHasNavigationBar, and bar height comes from a framework dimension looked
 * up by name.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 屏幕相关
 */
public class ScreenUtil {

    /**
     * 可见区域宽高 {width, height}
     */
    public static int[] getScreenVisiable(Activity activity) {
        Rect rect = new Rect();
        // The visible frame excludes system bars and may be empty before layout; each empty
        // dimension falls back to the display metrics.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = rect.width() > 0 ? rect.width() : dm.widthPixels;
        int height = rect.height() > 0 ? rect.height() : dm.heightPixels;
        return new int[]{width, height};
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 是否平板（屏幕尺寸为 large 及以上）
     */
    public static boolean isPadOnly(Context context) {
        // The mask keeps only the size bits; large and xlarge compare higher than normal, so both
        // count as tablet-sized.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasNavBar(Context context) {
        return DeviceUtil.checkDeviceHasNavigationBar(context);
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // A missing resource gives id 0 and a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 有虚拟导航栏时，把底部占位 view 的高度设为导航栏高度
     */
    public static void initNavigationBar(Context context, TextView view) {
        if (hasNavBar(context)) {
            // The view must already have layout params from its parent, or lp is null here.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = getNavigationBarHeight(context);
            view.setLayoutParams(lp);
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the spacer takes no room.
            view.setVisibility(View.GONE);
        }
    }
}
