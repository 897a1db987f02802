/*
 * Shows the app icon as a floating overlay button at the middle of the right screen edge; tapping
 * it starts the app's launch activity. The single shared instance holds the one floatView.
 * startMonkServer adds the button only when none exists, and stopMonkServer removes it and clears
 * the field, so the two calls work as a pair. Drawing the overlay needs the draw-over-other-apps
 * permission, which FloatPermissionManager can report.
 */
package com.mireto.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 悬浮按钮：显示应用图标，点击回到应用
 */
public class FloatActionController {

    /**
     * Lazily created singleton. getInstance is synchronized, so concurrent first calls get the
     * same object.
     */
    private static FloatActionController instance;
    /**
     * Non-null while the button is on screen. It also serves as the guard for both the start and
     * stop methods.
     */
    private ImageView floatView;

    public static synchronized FloatActionController getInstance() {
        if (instance == null) {
            instance = new FloatActionController();
        }
        return instance;
    }

    public void startMonkServer(final Context context) {
        if (floatView != null) {
            return;
        }
        // The application context keeps the long-lived view and singleton from holding onto an
        // Activity.
        final Context appContext = context.getApplicationContext();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        floatView = new ImageView(appContext);
        floatView.setImageDrawable(appContext.getApplicationInfo().loadIcon(appContext.getPackageManager()));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the package has no launcher activity, in which case the tap does
                // nothing.
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                if (intent != null) {
                    // NEW_TASK is required to start an activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, while older versions
        // use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input and the keyboard with the app underneath, while the
        // button still receives taps.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wm.addView(floatView, params);
    }

    /**
     * 移除悬浮按钮
     */
    public void stopMonkServer(Context context) {
        if (floatView == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(floatView);
        // Cleared so that a later startMonkServer call adds a fresh view.
        floatView = null;
    }
}
