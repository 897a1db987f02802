/*
 * Wraps one MediaPlayer per instance for playing audio from a path or URL. prepareUrl resets the
 * player, sets the source and prepares asynchronously; isReady turns true in the prepared
 * callback, which also starts playback when asked. getDuration relies on isReady, and stop clears
 * it. After release the wrapped player is null, which isRunning and release both check for.
 */
package com.mireto.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音频播放器（非单例，可同时建多个；单例版本见 InstancePlayer）
 */
public class Player {

    private MediaPlayer mediaPlayer;
    /**
     * false from the start of each prepare until onPrepared runs, and again after stop.
     */
    public boolean isReady;

    public Player() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void play() {
        mediaPlayer.start();
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * 异步准备，准备好后开始播放
     */
    public void playUrlAsync(String path) {
        prepareUrl(path, true);
    }

    /**
     * 异步准备，准备好后停在开头等待 play()
     */
    public void playUrlPrepare(String path) {
        prepareUrl(path, false);
    }

    private void prepareUrl(String path, final boolean start) {
        try {
            // Cleared before reset so getDuration returns 0 while the new source prepares.
            isReady = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isReady = true;
                    if (start) {
                        // start is captured by this listener, so each prepare call decides for
                        // itself whether playback starts.
                        mp.start();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
        // A stopped player has to be prepared again before it plays, so isReady goes back to
        // false.
        isReady = false;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isRunning() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 时长（毫秒），未准备好时为 0
     */
    public int getDuration() {
        return isReady ? mediaPlayer.getDuration() : 0;
    }
}
