package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Playback of a recorded file started by CoreService.replayStart. Every call arrives on the main
 * thread.
 */
public interface OnReplayListener {

    void onError(int errId, ErrorCode.ErrorMsg errMsg);

    void onBeforeReplay(long duration);

    void onAfterReplay(int resultCode);
}
