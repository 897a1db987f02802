/*
 * Passes the activity straight to SoftHideKeyBoardUtil.assistActivity and adds no behaviour of its
 * own.
 */
package com.mireto.common.utils;

import android.app.Activity;

/**
 * 沉浸式页面中的输入框适配，与 SoftHideKeyBoardUtil 相同
 */
public class ChenJingET {

    public static void assistActivity(Activity activity) {
        SoftHideKeyBoardUtil.assistActivity(activity);
    }
}
