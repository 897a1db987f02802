/*
 * Each load result reaches one of these methods, chosen by its code, on the main thread.
 */
package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Result of CoreService.initCore.
 */
public interface OnCreateProcessListener {

    void onError(int errId, ErrorCode.ErrorMsg errMsg);

    void onCompletion(int resultCode, Engine engine);
}
