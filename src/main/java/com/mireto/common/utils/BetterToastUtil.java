/*
 * Forwards every call to ToastUtil with the message unchanged: both showToast overloads use the
 * short toast and showLongToast uses the long one.
 */
package com.mireto.common.utils;

import android.content.Context;

/**
 * 与 ToastUtil 相同：只保留一个 Toast，新的替换旧的
 */
public class BetterToastUtil {

    public static void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    public static void showToast(Context context, String msg) {
        ToastUtil.showShortToast(msg);
    }

    public static void showLongToast(Context context, String msg) {
        ToastUtil.showLongToast(msg);
    }
}
