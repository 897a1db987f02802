package com.lanvatia.core.mini;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.Logger;

/**
 * Receives the cloud engine from CoreClouds, stores it in the core and hands it on to the caller's
 * callback. The caller's class, method and file name are kept for the log text.
 */
final class CloudLoadCallback implements Core.LoadCallback {

    private final CoreImpl core;
    private final Core.LoadCallback callbackOut;
    private final String className;
    private final String callerMethod;
    private final String fileName;

    CloudLoadCallback(CoreImpl core, Core.LoadCallback callbackOut, String className, String callerMethod, String fileName) {
        this.core = core;
        this.callbackOut = callbackOut;
        this.className = className;
        this.callerMethod = callerMethod;
        this.fileName = fileName;
    }

    @Override
    public void onResult(int code, Object result) {
        String prefix = className + "." + callerMethod + "(" + fileName + ")";
        if (code == 0 && result instanceof AIEngineProxy) {
            Engine engine = new Engine((AIEngineProxy) result);
            core.engine = engine;
            Logger.debug(null, prefix + " cloud engine created.");
            callbackOut.onResult(0, engine);
        } else if (code == 0) {
            // aiengineNew returned nothing: the config was refused
            Logger.warn(null, prefix + " cloud engine new failed.");
            callbackOut.onResult(ErrorCode.CLOUD_NEW_FAILED, ErrorCode.getErrorMsg(ErrorCode.CLOUD_NEW_FAILED, 2));
        } else {
            Logger.warn(null, prefix + " cloud engine load error " + code + ".");
            callbackOut.onResult(code, result);
        }
    }
}
