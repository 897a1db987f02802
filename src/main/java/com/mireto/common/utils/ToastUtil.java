/*
 * Shows short or long toasts through the application context, keeping at most one on screen by
 * cancelling the last one before showing a new one.
 */
package com.mireto.common.utils;

import android.widget.Toast;

import com.mireto.common.application.MyApplication;

public class ToastUtil {

    /**
     * The last toast shown, kept so the next call can cancel it.
     */
    private static Toast toast;

    public static void showShortToast(String msg) {
        // With no application context yet, the message is dropped. Exceptions from makeText or
        // show are caught and printed.
        if (MyApplication.getAppContext() != null) {
            try {
                cancelToast();
                toast = Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消Toast
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }


    public static void showLongToast(String msg) {
        if (MyApplication.getAppContext() != null) {
            try {
                cancelToast();
                toast = Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
