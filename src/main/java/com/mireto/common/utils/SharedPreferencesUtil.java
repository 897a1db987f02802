/*
 * Stores app settings as key-value pairs in one private preferences file, with typed put and get
 * helpers. Each call reaches the file through sp; writes go through an editor, and each getter
 * supplies a fixed fallback when the key is absent.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储，所有键都放在同一个文件中
 */
public class SharedPreferencesUtil {

    /**
     * Every key shares this one file, so keys from different features must not collide.
     */
    private static final String NAME = "edu_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and saves to disk in the background, so a read
        // right after this call already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    // 立即写入（写完进程就要结束时用）
    public static void commitString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    // 不存在时返回空字符串
    public static String getString(Context context, String key) {
        // A stored empty string and a missing key look the same to callers.
        return sp(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    // 不存在时返回 -1
    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }
}
