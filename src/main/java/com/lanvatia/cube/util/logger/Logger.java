/*
 * Sends SDK log lines to Android's logcat under a single tag, with one method per level; each
 * method passes the throwable along so its stack trace follows the message.
 */
package com.lanvatia.cube.util.logger;

import android.util.Log;

/**
 * SDK log output to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "lanvatia";

    public static void verbose(Throwable tr, String msg) {
        Log.v(TAG, msg, tr);
    }

    public static void debug(Throwable tr, String msg) {
        Log.d(TAG, msg, tr);
    }

    public static void warn(Throwable tr, String msg) {
        Log.w(TAG, msg, tr);
    }

    public static void error(Throwable tr, String msg) {
        Log.e(TAG, msg, tr);
    }
}
