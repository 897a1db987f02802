/*
 * Process-wide audio player built around one MediaPlayer, created lazily by getInstance and
 * dropped by release. setUrl works as a toggle for a voice item: it starts a URL, stops it when
 * the same URL comes again, or switches to a new one, and records the choice in playStatus. It
 * also keeps the item so that stop can restore its icon through SpannerUtil. playUrlAsync prepares
 * in the background and starts once ready, while playUrlPrepare prepares and holds at the start
 * until play is called, signalled by isReady. currentUrl is the shared state these methods read
 * and clear.
 */
package com.mireto.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.model.VoiceRefresh;

import java.io.IOException;

/**
 * 单例的音频播放器
 */
public class InstancePlayer implements MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    private String currentUrl;
    /**
     * Set false when playUrlPrepare begins and true once that preparation finishes, with playback
     * paused at the start.
     */
    public boolean isReady;

    /**
     * Guarded by the class lock in both getInstance and release.
     */
    private static InstancePlayer instance = null;

    private VoiceRefresh refresh;

    // 0 没动静 1 停止 2播放 3播放另一个
    private int playStatus = 0;

    private InstancePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);// 监听 准备就绪 事件 播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls build a single player; after release,
     * the next call builds a fresh one.
     */
    public static synchronized InstancePlayer getInstance() {
        if (instance == null) {
            instance = new InstancePlayer();
        }
        return instance;
    }

    public void play() {
        mediaPlayer.start();
    }

    /**
     * 当前是播放 还是 停止 这里需要refresh
     */
    public void setUrl(VoiceRefresh value) {
        String path = value.getUrl();
        refresh = value;
        // An empty currentUrl covers first use and also any time after a stop, so the path is
        // played and playStatus becomes 2.
        if (TextUtils.isEmpty(currentUrl)) { // 首次执行
            playStatus = 2;
            currentUrl = path;
            playUrlAsync(path);
        } else {
            // A second tap on the same URL stops it (status 1) and clears currentUrl, so a third
            // tap plays it again through the first branch.
            if (TextUtils.equals(currentUrl, path)) { // 如果当前url和传入url相同 即为停止当前播放
                playStatus = 1;
                mediaPlayer.stop();
                currentUrl = null;


            } else { // 如果不同 为开始新的播放
                // A different URL replaces the current one (status 3); playUrlAsync resets the
                // player, which ends the old audio.
                playStatus = 3;
                currentUrl = path;
                playUrlAsync(path);
            }
        }
    }

    /**
     * 异步方式 准备好才开始播放
     */
    public void playUrlAsync(String path) {
        // Every failure is printed, and currentUrl and playStatus are then cleared so the next
        // call starts again.
        boolean started = false;
        try {
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync(); // 进行缓冲 异步

            // This listener replaces the one the constructor registered, so this preparation
            // starts playback here and not in the class's own onPrepared.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start(); //开始播放
                }
            });
            // An unreachable source fails later, while preparing, and is reported here instead.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    currentUrl = null;
                    playStatus = 1;
                    // Returning false tells MediaPlayer the error was not handled, so its
                    // completion listener, if one is set, is called.
                    return false;
                }
            });
            started = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (!started) {
            currentUrl = null;
            playStatus = 1;
        }
    }

    /**
     * 异步方式准备 准备好后暂停 等待播放
     */
    public void playUrlPrepare(String path) {
        // Without a network it shows a toast and returns without touching the player or
        // currentUrl.
        if (!ConnectUtil.isNetworkConnected(MyApplication.mContext)) {
            ToastUtil.showShortToast(MyApplication.mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        try {
            currentUrl = path;
            isReady = false;
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync(); // 进行缓冲 异步
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // isReady is raised first; then start followed by pause leaves the stream
                    // paused at its beginning, so a later play() begins from there.
                    isReady = true;
                    mediaPlayer.start();
                    mediaPlayer.pause();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * 停止播放 并恢复静态图标
     */
    public void stop() {
        if (mediaPlayer != null) {
            // playStatus is left unchanged here, unlike in setUrl.
            mediaPlayer.stop();
            currentUrl = null;
            // refresh holds the item from the last setUrl, and its icon is reset to the static
            // image.
            if (refresh != null)
                SpannerUtil.setStaticImage(MyApplication.mContext, refresh, true);
        }
    }

    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        // Both fields are cleared at once, so the next getInstance builds a fresh player; only the
        // release of the old player runs on a background thread. This object must not be used
        // afterwards.
        final MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        synchronized (InstancePlayer.class) {
            instance = null;
        }
        new Thread() {
            @Override
            public void run() {
                player.release();
            }
        }.start();
    }

    /**
     * 触发onPrepared事件，开始播放
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs only while the constructor's registration is in place; playUrlAsync and
        // playUrlPrepare register their own prepared listeners instead.
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
    }

    public MediaPlayer getMediaPlayer() {
        // Returns null once release has run.
        return mediaPlayer;
    }

    public boolean isRunning() {
        return mediaPlayer.isPlaying();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    /**
     * 0 before any setUrl; after that 1, 2 or 3, as set by setUrl and by the failure paths of
     * playUrlAsync.
     */
    public int getPlayStatus() {
        return playStatus;
    }
}
