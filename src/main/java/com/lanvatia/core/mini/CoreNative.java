/*
 * Creates the local engine: the four-argument load reads the config text and VAD flag, calls
 * AIEngineProxy.aiengineNew with the online flag cleared, and hands callbackIn either code 0 with
 * the returned value or NATIVE_CFG_NULL with its message. CoreImpl.load reaches it through
 * getCoreNative() when coreParam.isOnline() is false.
 */
package com.lanvatia.core.mini;

import android.content.Context;
import android.util.Log;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.Logger;

public final class CoreNative extends CoreImpl {

    public CoreNative() {
        // Marks the instance offline through the inherited isOnline field.
        this.isOnline = false;
    }

    @Override
    public void load(Context context, CoreParam coreParam, Core.LoadCallback callbackOut) {
        // Always throws; callers must go through CoreImpl.load, which calls the overload below.
        throw new RuntimeException("Initialize a native engine in CoreService.");
    }

    protected void load(final Context context, final CoreParam coreParam, final Core.LoadCallback callbackOut, final Core.LoadCallback callbackIn) {

        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String callerMethod = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        final String methodName = className + "." + callerMethod;
        final String logPrefix = "(" + fileName + ":" + lineNumber + ")";

        Logger.verbose(null, methodName + logPrefix + " " + callerMethod + " invokes.");

        String params = null;
        boolean vad = false;
        try {
            // A failure in either call is caught and logged; params and vad keep whatever was
            // assigned before it, so a throw from getCoreCreateParams ends on the NATIVE_CFG_NULL
            // branch.
            params = coreParam.getCoreCreateParams();
            vad = ((CoreCreateParam) coreParam).isVadEnable();
        } catch (Exception e) {
            int errorLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            Logger.error(e, methodName + "(" + fileName + ":" + errorLine + ")" + " load native engine json cfg text error.");
        }
        // Null or zero-length text skips engine creation and reports NATIVE_CFG_NULL.
        if (params != null && !"".equals(params)) {
            // Writes the config text length to the Android info log.
            Log.i(TAG, "cfgText length->" + params.length());
            // Passes false as the online flag where CoreClouds passes true; result code 0 signals
            // success.
            callbackIn.onResult(0, AIEngineProxy.aiengineNew(params, context, false, vad, ((CoreCreateParam) coreParam).getSupportCoreTypes()));
        } else {
            int nullLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            Logger.warn(null, methodName + "(" + fileName + ":" + nullLine + ")" + " load native engine json cfg text null.");
            callbackIn.onResult(ErrorCode.NATIVE_CFG_NULL, ErrorCode.getErrorMsg(ErrorCode.NATIVE_CFG_NULL, 2));
        }
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
