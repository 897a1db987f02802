/*
 * Converts sizes between dp, sp and physical pixels using the context's display metrics, rounding
 * to the nearest integer, and strips leading blank characters from a string.
 */
package com.mireto.common.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer: 10 dp
        // at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so sp values grow with larger
        // system text.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 去掉开头的空白（含全角空格和换行）
     */
    public static String strTrimBegin(String str) {
        if (str == null) {
            return "";
        }
        int i = 0;
        while (i < str.length() && (Character.isWhitespace(str.charAt(i)) || str.charAt(i) == '\u3000')) {
            i++;
        }
        // A null string gives an empty string, and so does an all-blank string, because i reaches
        // the length.
        return str.substring(i);
    }
}
