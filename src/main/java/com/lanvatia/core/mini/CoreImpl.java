/*
 * Routes engine loading by coreParam.isOnline(): true goes to a CoreClouds helper with a
 * CloudLoadCallback, and false goes to a CoreNative helper with a NativeLoadCallback, each
 * wrapping the caller's callback. The helpers are created on first use and cached in fields, so
 * repeated loads reuse them. Every load first logs the calling frame taken from the current stack
 * trace.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.logger.Logger;

public class CoreImpl implements Core {

    private static final int SUCCESS = 0;

    /**
     * Stack-trace index of the frame named in log labels; the subclasses read it too.
     */
    protected int medStackIndex = 2;

    /**
     * Evaluated per instance from the runtime class, so a CoreNative tags its logs with its own
     * name.
     */
    protected String TAG = getClass().getSimpleName();

    volatile Engine engine;

    protected Boolean isOnline;

    private CoreClouds mCoreClouds;

    private CoreNative mCoreNative;

    /**
     * Builds the CoreClouds on the first call and returns that same object on later calls.
     */
    public CoreClouds getCoreClouds() {
        if (mCoreClouds == null) {
            return mCoreClouds = new CoreClouds();
        }
        return mCoreClouds;
    }

    public CoreNative getCoreNative() {
        if (mCoreNative == null) {
            return mCoreNative = new CoreNative();
        }
        return mCoreNative;
    }

    @Override
    public void load(final Context context, final CoreParam coreParam, final Core.LoadCallback callback) {

        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String callerMethod = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        final String methodName = className + "." + callerMethod;
        final String logPrefix = "(" + fileName + ":" + lineNumber + ")";

        Logger.verbose(null, methodName + logPrefix + " " + callerMethod + " invokes.");

        if (coreParam.isOnline()) {
            getCoreClouds().load(context, coreParam, callback, new CloudLoadCallback(this, callback, className, callerMethod, fileName));
            // Both helper loads call callbackIn before returning, so this debug line is written
            // after the result has already been delivered.
            int currentLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            Logger.debug(null, methodName + "(" + fileName + ":" + currentLine + ")" + " cloud engine loading.");
        } else {
            getCoreNative().load(context, coreParam, callback, new NativeLoadCallback(this, callback));
            int currentLine = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            Logger.debug(null, methodName + "(" + fileName + ":" + currentLine + ")" + " native engine loading.");
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
