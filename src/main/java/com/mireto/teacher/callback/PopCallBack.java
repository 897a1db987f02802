/*
 * Callback with no arguments, signalling that an action succeeded.
 */
package com.mireto.teacher.callback;

public interface PopCallBack {
    void onSuccess();
}
