package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.cube.param.CoreParam;

/**
 * Creates an engine from create params and reports it through LoadCallback.
 */
public interface Core {

    void load(Context context, CoreParam coreParam, LoadCallback callback);

    interface LoadCallback {
        /**
         * code 0 carries the created Engine, any other code an ErrorCode.ErrorMsg.
         */
        void onResult(int code, Object result);
    }
}
