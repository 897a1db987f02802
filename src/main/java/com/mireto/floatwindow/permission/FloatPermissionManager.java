/*
 * Reports, through one shared instance, whether the app may draw overlay windows.
 */
package com.mireto.floatwindow.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限检查
 */
public class FloatPermissionManager {

    private static FloatPermissionManager instance;

    public static synchronized FloatPermissionManager getInstance() {
        if (instance == null) {
            instance = new FloatPermissionManager();
        }
        return instance;
    }

    /**
     * 是否已有悬浮窗权限（6.0 以下默认允许）
     */
    public boolean applyFloatWindow(Context context) {
        // From API 23 this is a user-granted setting queried at runtime. Earlier versions have no
        // such check, so true is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
