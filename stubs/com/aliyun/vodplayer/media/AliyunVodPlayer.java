/*
 * Stand-in for the Aliyun VOD player SDK's player (a vendor AAR that no registry serves), written
 * on android.media.MediaPlayer: prepare from a path, URL or video id, start, pause, seek, speed,
 * video size, and the prepared / completion / error / loading / seek listeners. Scaling the
 * picture is left to the view that holds the surface.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    private final Context context;
    private MediaPlayer player;
    private SurfaceHolder holder;
    private PlayerState state = PlayerState.Idle;
    private int bufferPercent;
    private float speed = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnLoadingListener onLoadingListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    public AliyunVodPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        if (player != null) {
            try {
                player.setDisplay(holder);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void prepareAsync(AliyunLocalSource source) {
        prepare(source.getSource(), null);
    }

    @Override
    public void prepareAsync(AliyunVidSource source) {
        Map<String, String> headers = new HashMap<>();
        if (source.getToken() != null) {
            headers.put("Authorization", "Bearer " + source.getToken());
        }
        prepare(source.getUrl(), headers);
    }

    private void prepare(String path, Map<String, String> headers) {
        releasePlayer();
        bufferPercent = 0;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = PlayerState.Prepared;
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadEnd();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlayerState.Completed;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = PlayerState.Error;
                if (onErrorListener != null) {
                    // errorCode and errorEvent here carry MediaPlayer's own what and extra
                    // numbers, not the vendor SDK's error codes, so a caller that checks for a
                    // vendor code will match none of them.
                    onErrorListener.onError(what, extra, "play error " + what + "/" + extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (onLoadingListener != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        onLoadingListener.onLoadStart();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        onLoadingListener.onLoadEnd();
                    }
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (onLoadingListener != null && state == PlayerState.Idle) {
                    onLoadingListener.onLoadProgress(percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
            }
        });
        try {
            if (headers != null) {
                player.setDataSource(context, Uri.parse(path), headers);
            } else {
                player.setDataSource(path);
            }
            if (holder != null) {
                player.setDisplay(holder);
            }
            state = PlayerState.Idle;
            if (onLoadingListener != null) {
                onLoadingListener.onLoadStart();
            }
            player.prepareAsync();
        } catch (Exception e) {
            state = PlayerState.Error;
            if (onErrorListener != null) {
                onErrorListener.onError(-1, 0, "can't open " + path);
            }
        }
    }

    @Override
    public void start() {
        if (player != null && state != PlayerState.Idle && state != PlayerState.Error && state != PlayerState.Stopped) {
            player.start();
            state = PlayerState.Started;
            applySpeed();
        }
    }

    @Override
    public void pause() {
        if (player != null && state == PlayerState.Started) {
            player.pause();
            state = PlayerState.Paused;
        }
    }

    @Override
    public void resume() {
        if (state == PlayerState.Paused) {
            start();
        }
    }

    @Override
    public void stop() {
        if (player != null && state != PlayerState.Idle && state != PlayerState.Error) {
            player.stop();
            state = PlayerState.Stopped;
        }
    }

    @Override
    public void release() {
        releasePlayer();
        state = PlayerState.Released;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void seekTo(int position) {
        if (player != null && isPlayable()) {
            player.seekTo(position);
        }
    }

    @Override
    public long getDuration() {
        return player != null && isPlayable() ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null && isPlayable() ? player.getCurrentPosition() : 0;
    }

    /**
     * Buffered position in ms, from the buffered percentage of the whole.
     */
    @Override
    public int getBufferingPosition() {
        return (int) (getDuration() * bufferPercent / 100);
    }

    @Override
    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    @Override
    public PlayerState getPlayerState() {
        return state;
    }

    @Override
    public void setPlaySpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            applySpeed();
        }
    }

    @Override
    public int getVideoWidth() {
        return player != null && isPlayable() ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null && isPlayable() ? player.getVideoHeight() : 0;
    }

    private boolean isPlayable() {
        return state == PlayerState.Prepared || state == PlayerState.Started || state == PlayerState.Paused || state == PlayerState.Completed;
    }

    /**
     * Only while started: on a prepared or paused player a new speed would start playback.
     */
    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23 && state == PlayerState.Started) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnLoadingListener(OnLoadingListener listener) {
        this.onLoadingListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }
}
