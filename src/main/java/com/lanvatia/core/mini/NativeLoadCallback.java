/*
 * Adapts the native core's load result to the caller's LoadCallback: an AIEngineProxy with code 0
 * is wrapped in an Engine, stored in core.engine and forwarded with 0; code 0 without a proxy
 * becomes NATIVE_NEW_FAILED; other codes pass through with their result unchanged.
 */
package com.lanvatia.core.mini;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.Logger;

/**
 * Receives the native engine from CoreNative, stores it in the core and hands it on to the
 * caller's callback.
 */
final class NativeLoadCallback implements Core.LoadCallback {

    private final CoreImpl core;
    private final Core.LoadCallback callbackOut;

    NativeLoadCallback(CoreImpl core, Core.LoadCallback callbackOut) {
        this.core = core;
        this.callbackOut = callbackOut;
    }

    @Override
    public void onResult(int code, Object result) {
        if (code == 0 && result instanceof AIEngineProxy) {
            Engine engine = new Engine((AIEngineProxy) result);
            // Stored before forwarding, so the core already holds the engine when the caller's
            // callback runs.
            core.engine = engine;
            Logger.debug(null, "native engine created.");
            callbackOut.onResult(0, engine);
        } else if (code == 0) {
            Logger.warn(null, "native engine new failed.");
            callbackOut.onResult(ErrorCode.NATIVE_NEW_FAILED, ErrorCode.getErrorMsg(ErrorCode.NATIVE_NEW_FAILED, 2));
        } else {
            Logger.warn(null, "native engine load error " + code + ".");
            callbackOut.onResult(code, result);
        }
    }
}
