/*
 * Plays pronunciation audio through one shared MediaPlayer and marks the TextView that started it
 * with a playing icon on its right. currentUrl and currentView record what is playing. setUrl
 * either stops that same URL, or resets the player to the new source, restores the previous view's
 * icon and starts once asynchronous preparation finishes. The completion listener set in the
 * constructor clears currentUrl and restores the idle icon on the recorded view.
 */
package com.mireto.common.utils;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.application.MyApplication;

import java.io.IOException;

/**
 * 单例播放器：点击音标播放读音，播放时 TextView 右侧显示播放图标，结束后恢复
 * 再次点击正在播放的同一地址则停止
 */
public class MyPlayer {

    private static MyPlayer instance;
    private MediaPlayer mediaPlayer;
    private String currentUrl;
    private TextView currentView;

    private MyPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentUrl = null;
                setIcon(currentView, R.mipmap.edu_voice_night);
            }
        });
    }

    /**
     * synchronized so two threads cannot each create a player holding its own MediaPlayer.
     */
    public static synchronized MyPlayer getInstance() {
        if (instance == null) {
            instance = new MyPlayer();
        }
        return instance;
    }

    public void setUrl(String url, TextView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A second tap on the same URL stops only while it is playing; during preparation
        // isPlaying is false, so the same URL is reset and prepared again.
        if (TextUtils.equals(url, currentUrl) && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            currentUrl = null;
            setIcon(view, R.mipmap.edu_voice_night);
            return;
        }
        // 切换到新的读音：旧的图标恢复
        if (currentView != null && currentView != view) {
            setIcon(currentView, R.mipmap.edu_voice_night);
        }
        currentUrl = url;
        // currentView stays set after completion so the listener can reset its icon; only the next
        // setUrl replaces it.
        currentView = view;
        try {
            // reset returns the player to idle from whatever state the last clip left it in, which
            // setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync returns at once and playback begins in onPrepared, so the playing icon
            // appears before the sound starts.
            mediaPlayer.prepareAsync();
            setIcon(view, R.mipmap.edu_voice_playing);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
            // Clearing currentUrl makes the next tap on this URL count as a new request.
            currentUrl = null;
        }
    }

    private void setIcon(TextView view, int res) {
        if (view == null) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(MyApplication.mContext, res);
        // setCompoundDrawables needs explicit bounds; here they are the drawable's own minimum
        // size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }
}
