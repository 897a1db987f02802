/*
 * Stand-in for the Aliyun VOD player SDK's player interface (a vendor AAR that no registry
 * serves). Only what the player kit (com.mireto.aliyunplayerlib) calls; AliyunVodPlayer does the
 * work on android.media.MediaPlayer.
 */
package com.aliyun.vodplayer.media;

import android.view.SurfaceHolder;

public interface IAliyunVodPlayer {

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT,
        VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    enum PlayerState {
        Idle, Prepared, Started, Paused, Stopped, Completed, Error, Released
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(int errorCode, int errorEvent, String errorMsg);
    }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    void setDisplay(SurfaceHolder holder);

    void prepareAsync(AliyunLocalSource source);

    void prepareAsync(AliyunVidSource source);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void seekTo(int position);

    long getDuration();

    long getCurrentPosition();

    int getBufferingPosition();

    boolean isPlaying();

    PlayerState getPlayerState();

    void setPlaySpeed(float speed);

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnLoadingListener(OnLoadingListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
}
