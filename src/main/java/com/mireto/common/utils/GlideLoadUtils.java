/*
 * Wraps Glide image loads behind a shared, lazily created instance and a guard that skips the load
 * when the context is null or is an Activity that is finishing or destroyed. Any other context
 * passes the guard. The three overloads differ only in source, URL or resource id, and in whether
 * a fallback drawable is shown.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 图片加载：页面已销毁时不再加载（Glide 对已销毁的 Activity 会抛异常）
 */
public class GlideLoadUtils {

    private static GlideLoadUtils instance;

    public static GlideLoadUtils getInstance() {
        // Creation is not synchronized; the object holds no fields, so callers that race at worst
        // build separate copies.
        if (instance == null) {
            instance = new GlideLoadUtils();
        }
        return instance;
    }

    private boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Both lifecycle checks must be false for the load to go ahead.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public void glideLoad(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public void glideLoad(Context context, String url, ImageView imageView, int defRes) {
        if (canLoad(context)) {
            // defRes serves as both the image shown while loading and the image shown on failure.
            Glide.with(context).load(url).placeholder(defRes).error(defRes).into(imageView);
        }
    }

    public void glideLoad(Context context, int res, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(res).into(imageView);
        }
    }
}
