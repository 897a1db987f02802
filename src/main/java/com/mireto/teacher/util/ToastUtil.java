/*
 * Teacher-side toast helper that hands the context and message straight to BetterToastUtil.
 */
package com.mireto.teacher.util;

import android.content.Context;

import com.mireto.common.utils.BetterToastUtil;

/**
 * 老师端的提示，交给 BetterToastUtil 显示
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        BetterToastUtil.showToast(context, msg);
    }
}
