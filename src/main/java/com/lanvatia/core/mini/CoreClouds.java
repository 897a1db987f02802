/*
 * Creates the online engine: the four-argument load reads the config text and VAD flag from the
 * parameter object, passes them to AIEngineProxy.aiengineNew with the online flag set, and reports
 * either the returned value or a config-missing error to callbackIn. CoreImpl.load picks this
 * class when coreParam.isOnline() is true and supplies the wrapped callback.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.Logger;

public final class CoreClouds extends CoreImpl {

    public CoreClouds() {
        // Sets the inherited boxed flag, which stays null on a plain CoreImpl.
        this.isOnline = true;
    }

    @Override
    public void load(Context context, CoreParam coreParam, Core.LoadCallback callbackOut) {
        // Calling this overload directly always throws; loading happens only through the
        // four-argument overload below.
        throw new RuntimeException("Initialize a cloud engine in CoreService.");
    }

    protected void load(final Context context, final CoreParam coreParam, final Core.LoadCallback callbackOut, final Core.LoadCallback callbackIn) {

        // The stack frame at medStackIndex supplies the class, file, method and line used in every
        // log label of this method.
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
            // If either call throws, the error is logged and the defaults stand; for example, if
            // getCoreCreateParams returns text but the cast fails, params keeps that text and vad
            // stays false.
            params = coreParam.getCoreCreateParams();
            vad = ((CoreCreateParam) coreParam).isVadEnable();
        } catch (Exception e) {
            int errorLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            Logger.error(e, methodName + "(" + fileName + ":" + errorLine + ")" + " load cloud engine json cfg text error.");
        }
        // Null and zero-length config text both take the error branch, so no engine is created.
        if (params != null && !"".equals(params)) {
            callbackIn.onResult(0, AIEngineProxy.aiengineNew(params, context, true, vad, ((CoreCreateParam) coreParam).getSupportCoreTypes()));
        } else {
            int nullLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            Logger.warn(null, methodName + "(" + fileName + ":" + nullLine + ")" + " load cloud engine json cfg text null.");
            callbackIn.onResult(ErrorCode.CLOUD_CFG_NULL, ErrorCode.getErrorMsg(ErrorCode.CLOUD_CFG_NULL, 2));
        }
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
