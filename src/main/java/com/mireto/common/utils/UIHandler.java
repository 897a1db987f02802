/*
 * Handler that holds its target weakly; getRef returns null once the target has been collected.
 */
package com.mireto.common.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class UIHandler<T> extends Handler {
    protected WeakReference<T> ref;

    public UIHandler(T cls) {
        ref = new WeakReference<T>(cls);
    }

    public T getRef() {
        if (ref != null) {
            T pointRef = ref.get();
            return pointRef;
        }
        return null;
    }

}
