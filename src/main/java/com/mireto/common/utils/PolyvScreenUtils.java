/*
 * Switches an activity between portrait with the status bar shown and full-screen landscape, and
 * reports the current orientation from the resource configuration. Each setter changes the
 * orientation request and the fullscreen flag together, so the two stay in step.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * 播放页横竖屏切换
 */
public class PolyvScreenUtils {

    public static boolean isPortrait(Activity activity) {
        // Reads the current configuration, which reflects a newly requested orientation only after
        // the activity has been reconfigured.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 竖屏，退出全屏
     */
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 横屏，全屏显示
     */
    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
