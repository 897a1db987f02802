/*
 * Success callback passing an untyped result object to the listener.
 */
package com.mireto.teacher.callback;

public interface TextCallBackListener {
    void onSuccess(Object object);
}
