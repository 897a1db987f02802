/*
 * Writes warning logs under one fixed tag, substituting the text "null" for a null message.
 */
package com.mireto.common.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "EduLog";

    public static void w(String msg) {
        Log.w(TAG, msg == null ? "null" : msg);
    }
}
