package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Progress and result of one recording started by CoreService.recordStart. Every call arrives on
 * the main thread.
 */
public interface OnLaunchProcessListener {

    void onError(int errId, ErrorCode.ErrorMsg errMsg);

    void onBeforeLaunch(long duration);

    void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile);

    void onRealTimeVolume(double volume);
}
