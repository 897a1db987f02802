/*
 * Wraps an Aliyun VOD player in a RelativeLayout: a SurfaceView for the picture, a GestureView
 * over it, and the UIManager's control views, which onInit adds on top and wires to this view. A
 * play call stores its prepare step in mLastPlay and may stop at a mobile-network tip. The
 * prepared callback then sizes the surface, starts playback and shows the controls. One
 * main-thread Handler runs two timers: one refreshes progress every 500 ms while playing, the
 * other hides the controls 5 s after the last interaction. While mSeeking is set, progress
 * refreshes leave the seek bar alone.
 */
package com.mireto.aliyunplayerlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.mireto.aliyunplayerlib.gesture.GestureView;
import com.mireto.aliyunplayerlib.utils.NetUtil;
import com.mireto.aliyunplayerlib.utils.SharedPreferencesConfigUtil;

/**
 * 播放器控件：视频画面、手势层，以及交给 UIManager 的各个控制视图。
 * The host hands its views to getUIManager() and then calls onInit(), which adds them here and
 * wires them. Playback is by video id (with setBaseInfo), local path or URL. The host forwards
 * onResume / onPause / onDestroy.
 */
public class AliPlayerView extends RelativeLayout implements ILifeCycle, GestureView.GestureListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 控制栏显示后自动隐藏的时间
     */
    private static final int HIDE_DELAY = 5000;
    /**
     * Interval of the progress refresh while the player is playing, in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Notified after changeScreenMode switches mode; its only caller here passes true as from.
     */
    public interface OnOrientationChangeListener {
        /**
         * @param from        true when the change came from the full-screen button
         * @param currentMode the screen mode now in effect
         */
        void orientationChange(boolean from, AliyunScreenMode currentMode);
    }

    /**
     * When set, it is called on completion in place of showing the end view.
     */
    public interface OnPlayCompleteListener {
        void onPlayCompleteListener();
    }

    private final UIManager mUIManager = new UIManager();
    /**
     * Bound to the main looper so the progress and hide runnables run on the UI thread; onDestroy
     * clears every callback posted to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SurfaceView mSurfaceView;
    private GestureView mGestureView;
    /**
     * Created once in init and released in onDestroy.
     */
    private AliyunVodPlayer mPlayer;
    /**
     * Window passed in by enableGesture and handed to GestureView through getActivityWindow; it
     * stays null until then.
     */
    private Window mWindow;

    private String mBaseUrl;
    private String mToken;
    private String mPlayDomain;
    private boolean mAutoKeepScreenOn;
    /**
     * Read by onInit when it decides on the gesture guide, so enableGesture must be called before
     * onInit for the guide to appear.
     */
    private boolean mGestureEnabled;

    /**
     * 0 顺序播放，1 单曲循环，2 列表循环，3 随机播放
     */
    private int mLoopMode = 0;
    private float mSpeed = 1f;
    private IAliyunVodPlayer.VideoScalingMode mScaleMode = IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private AliyunScreenMode mScreenMode = AliyunScreenMode.Small;
    /**
     * Layout height saved when entering full screen and restored when leaving it.
     */
    private int mSmallHeight;

    /**
     * True from the start of a seek-bar drag or progress gesture until the seek completes; while
     * set, updateProgress skips and the hide timer does not hide the controls.
     */
    private boolean mSeeking;
    /**
     * Set only when a pause came from onPause, or from a prepare that finished while the host was
     * paused; only then does onResume restart playback, so a pause made by the user stays in
     * place.
     */
    private boolean mPausedByLifecycle;
    private boolean mHostPaused;
    /**
     * Once the user accepts the mobile-network tip this stays true for the life of the view, so
     * later network plays skip the tip.
     */
    private boolean mMobileNetConfirmed;
    /**
     * 最近一次的播放请求，移动网络确认或出错重试时再执行
     */
    private Runnable mLastPlay;

    private OnOrientationChangeListener mOrientationChangeListener;
    private OnPlayCompleteListener mOnPlayCompleteListener;

    /**
     * Reschedules itself only while the player is playing, so the loop ends on its own after a
     * pause or completion; startProgress removes any pending copy first so that only one loop
     * runs.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Leaves the controls up while playback is paused or the user is seeking.
            if (mPlayer.isPlaying() && !mSeeking) {
                mUIManager.hideControlView();
            }
        }
    };

    public AliPlayerView(Context context) {
        super(context);
        init();
    }

    public AliPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AliPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the fixed layers in drawing order, surface first and gesture view above it; onInit
     * later adds the control views over both.
     */
    private void init() {
        mSurfaceView = new SurfaceView(getContext());
        LayoutParams surfaceParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceParams.addRule(CENTER_IN_PARENT);
        addView(mSurfaceView, surfaceParams);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player has a display only while the surface exists; surfaceDestroyed
                // detaches it again.
                mPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mPlayer.setDisplay(null);
            }
        });

        // 手势只在 enableGesture 之后生效
        mGestureView = new GestureView(getContext());
        mGestureView.setGestureEnable(false);
        mGestureView.setGestureListener(this);
        addView(mGestureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPlayer = new AliyunVodPlayer(getContext());
        mPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                onPlayerPrepared();
            }
        });
        mPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                onPlayerCompletion();
            }
        });
        mPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int errorCode, int errorEvent, String errorMsg) {
                // An error ends playback here: the progress loop stops, the play button and
                // keep-screen-on are reset, and the message goes to the tips view, where a click
                // can retry mLastPlay.
                stopProgress();
                mUIManager.setPlayPauseStatus(false);
                updateKeepScreenOn(false);
                if (mUIManager.getLoadView() != null) {
                    mUIManager.getLoadView().loadEnd();
                }
                if (mUIManager.getTipsView() != null) {
                    mUIManager.getTipsView().tipsErrorOther(errorMsg);
                }
            }
        });
        mPlayer.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            @Override
            public void onLoadStart() {
                if (mUIManager.getLoadView() != null) {
                    mUIManager.getLoadView().loadStart();
                }
            }

            @Override
            public void onLoadEnd() {
                if (mUIManager.getLoadView() != null) {
                    mUIManager.getLoadView().loadEnd();
                }
            }

            @Override
            public void onLoadProgress(int percent) {
                if (mUIManager.getLoadView() != null) {
                    mUIManager.getLoadView().loadProgress(percent);
                }
            }
        });
        mPlayer.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                // Clears the flag set by a drag or gesture so periodic refreshes resume, then
                // shows the reached position at once.
                mSeeking = false;
                updateProgress();
            }
        });
    }

    //region 宿主设置

    /**
     * 按 vid 播放时用的服务地址和令牌
     */
    public void setBaseInfo(String baseUrl, String token) {
        // playWithVid refuses to start while mBaseUrl is empty; the token and play domain are
        // handed to the source as they are.
        mBaseUrl = baseUrl;
        mToken = token;
    }

    public void setAutoKeepScreenOn(boolean autoKeepScreenOn) {
        mAutoKeepScreenOn = autoKeepScreenOn;
    }

    /**
     * Read only by later playWithVid calls.
     */
    public void setPlayDomain(String playDomain) {
        mPlayDomain = playDomain;
    }

    /**
     * 开启手势：左侧上下滑调亮度（作用于该窗口），右侧调音量，左右滑调进度
     */
    public void enableGesture(Window window) {
        mWindow = window;
        mGestureEnabled = true;
        mGestureView.setGestureEnable(true);
    }

    public UIManager getUIManager() {
        return mUIManager;
    }

    public void setOrientationChangeListener(OnOrientationChangeListener listener) {
        mOrientationChangeListener = listener;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        mOnPlayCompleteListener = listener;
    }

    public int getLoopMode() {
        return mLoopMode;
    }

    //endregion

    //region ILifeCycle

    /**
     * 把 UIManager 里的视图按层次加进来（未设置的提示、加载、手势状态视图用默认的），并绑定点击和进度条
     */
    @Override
    public void onInit() {
        // Must run once, after the host has put its views on the UIManager. The load, tips and
        // gesture-state views get defaults because later code calls them without null checks, for
        // example below and in the gesture callbacks.
        UIManager ui = mUIManager;
        if (ui.getLoadView() == null) {
            ui.setLoadView(new PlayerLoadViewDefault(getContext()));
        }
        if (ui.getTipsView() == null) {
            ui.setTipsView(new PlayerTipsViewDefault(getContext()));
        }
        if (ui.getGestureStateView() == null) {
            ui.setGestureStateView(new PlayerGestureStateViewDefault(getContext()));
        }
        // The default guide view is created only when gestures are enabled and
        // SharedPreferencesConfigUtil reports a first use.
        if (ui.getGestureGuideView() == null && mGestureEnabled && SharedPreferencesConfigUtil.getIsFirstTime(getContext())) {
            ui.setGestureGuideView(new PlayerGestureGuideViewDefault(getContext()));
        }

        // Order of addView sets the drawing order: each later view draws above the earlier ones,
        // so the gesture guide ends up on top and the load view lowest among these.
        addCentered(ui.getLoadView());
        addCentered(ui.getTipsView());
        addCentered(ui.getGestureStateView());
        addAligned(ui.getTopView(), ALIGN_PARENT_TOP);
        addAligned(ui.getBottomView(), ALIGN_PARENT_BOTTOM);
        addFull(ui.getSettingView());
        addFull(ui.getPlayListView());
        addFull(ui.getPreView());
        addFull(ui.getEndView());
        addFull(ui.getGestureGuideView());

        ui.getLoadView().setVisibility(GONE);
        ui.getTipsView().tipsHide();
        ui.getGestureStateView().hide();
        if (ui.getTopView() != null) {
            ui.getTopView().setVisibility(GONE);
        }
        if (ui.getBottomView() != null) {
            ui.getBottomView().setVisibility(GONE);
        }
        // A guide view supplied by the host is hidden unless gestures are enabled and this is the
        // first use.
        if (ui.getGestureGuideView() != null && !(mGestureEnabled && SharedPreferencesConfigUtil.getIsFirstTime(getContext()))) {
            ui.getGestureGuideView().setVisibility(GONE);
        }

        ui.setOnAllClickListener(this);
        ui.setOnSeekBarChangeListener(this);
        // Starts the controls in a stopped state with zero times, showing the current speed, loop
        // and scale choices.
        ui.setPlayPauseStatus(false);
        ui.setCurrentTime(0);
        ui.setDurationTime(0);
        ui.notifySpeedView(mSpeed);
        ui.notifyLoopMode(mLoopMode);
        ui.notifyScaleMode(mScaleMode);
    }

    @Override
    public void onResume() {
        mHostPaused = false;
        // Resumes only a pause made by onPause or onPlayerPrepared; mHostPaused is cleared first
        // so a prepare that finishes later starts normally.
        if (mPausedByLifecycle) {
            mPausedByLifecycle = false;
            mPlayer.resume();
            onPlayStateChanged();
        }
    }

    @Override
    public void onPause() {
        mHostPaused = true;
        // A player the user had already paused is left untouched, so onResume will not restart it.
        if (mPlayer.isPlaying()) {
            mPausedByLifecycle = true;
            mPlayer.pause();
            onPlayStateChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Removes both runnables before release so neither runs against the released player.
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
        updateKeepScreenOn(false);
    }

    //endregion

    //region 播放

    public void playWithVid(String vid) {
        // Without a base URL or vid there is nothing to request: the preview and end layers are
        // hidden, the no-vid tip is shown, and mLastPlay keeps its previous value.
        if (TextUtils.isEmpty(mBaseUrl) || TextUtils.isEmpty(vid)) {
            hideOverlays();
            if (mUIManager.getTipsView() != null) {
                mUIManager.getTipsView().tipsErrorNoVidsts(null);
            }
            return;
        }
        final AliyunVidSource source = new AliyunVidSource(vid, mBaseUrl, mToken, mPlayDomain);
        startPlay(new Runnable() {
            @Override
            public void run() {
                mPlayer.prepareAsync(source);
            }
        }, true);
    }

    /**
     * A local path never triggers the mobile-network tip, because it is passed as a non-network
     * play.
     */
    public void playWithPath(String path) {
        final AliyunLocalSource source = new AliyunLocalSource(path);
        startPlay(new Runnable() {
            @Override
            public void run() {
                mPlayer.prepareAsync(source);
            }
        }, false);
    }

    /**
     * A URL uses the same local-source type as a path but is treated as a network play.
     */
    public void playWithUrl(String url) {
        final AliyunLocalSource source = new AliyunLocalSource(url);
        startPlay(new Runnable() {
            @Override
            public void run() {
                mPlayer.prepareAsync(source);
            }
        }, true);
    }

    /**
     * 网络播放在移动网络下先提示，点提示后才加载
     */
    private void startPlay(Runnable prepare, boolean network) {
        // Stored before the network check so that a click on the mobile-network tip or an error
        // tip can run the same prepare again.
        mLastPlay = prepare;
        hideOverlays();
        stopProgress();
        mUIManager.setPlayPauseStatus(false);
        PlayerTipsViewBase tips = mUIManager.getTipsView();
        // Example: a URL play on mobile data before any confirmation shows the tip and returns
        // without preparing; once the user confirms, onTipsClick sets mMobileNetConfirmed and runs
        // mLastPlay.
        if (network && !mMobileNetConfirmed && NetUtil.isMobileNet(getContext())) {
            if (tips != null) {
                tips.tipsMobileNet();
            }
            return;
        }
        if (tips != null) {
            tips.tipsLoading();
        }
        prepare.run();
    }

    private void hideOverlays() {
        if (mUIManager.getPreView() != null) {
            mUIManager.getPreView().setVisibility(GONE);
        }
        if (mUIManager.getEndView() != null) {
            mUIManager.getEndView().setVisibility(GONE);
        }
    }

    public void showEndView() {
        stopProgress();
        mUIManager.hideControlView();
        if (mUIManager.getEndView() != null) {
            mUIManager.getEndView().setVisibility(VISIBLE);
        }
    }

    /**
     * Sizes the surface now that the video dimensions are known, applies the stored speed and
     * starts; if the host is paused, it pauses at once and marks the pause for onResume.
     */
    private void onPlayerPrepared() {
        if (mUIManager.getTipsView() != null) {
            mUIManager.getTipsView().tipsHide();
        }
        layoutSurface();
        mPlayer.setPlaySpeed(mSpeed);
        mPlayer.start();
        if (mHostPaused) {
            mPausedByLifecycle = true;
            mPlayer.pause();
        }
        mUIManager.setDurationTime(mPlayer.getDuration());
        onPlayStateChanged();
        mUIManager.showControlView();
        scheduleHide();
    }

    /**
     * 没有设置播放完成的监听时显示结束页
     */
    private void onPlayerCompletion() {
        // Stops the loop and then refreshes once, so the bar shows the final position.
        stopProgress();
        updateProgress();
        mUIManager.setPlayPauseStatus(false);
        updateKeepScreenOn(false);
        if (mOnPlayCompleteListener != null) {
            mOnPlayCompleteListener.onPlayCompleteListener();
        } else {
            showEndView();
        }
    }

    /**
     * States other than Started, Paused, Prepared and Completed, such as preparing, leave the
     * player as it is, but the controls are still brought in line with its real state.
     */
    private void togglePlay() {
        IAliyunVodPlayer.PlayerState state = mPlayer.getPlayerState();
        if (state == IAliyunVodPlayer.PlayerState.Started) {
            mPlayer.pause();
        } else if (state == IAliyunVodPlayer.PlayerState.Paused || state == IAliyunVodPlayer.PlayerState.Prepared
                || state == IAliyunVodPlayer.PlayerState.Completed) {
            if (mUIManager.getEndView() != null) {
                mUIManager.getEndView().setVisibility(GONE);
            }
            // Starting from Completed first hides the end view so the picture is visible again.
            mPlayer.start();
        }
        onPlayStateChanged();
    }

    /**
     * Single place that brings the play button, keep-screen-on and the progress loop in line with
     * the player's actual state; after stopping, one last refresh shows the exact paused position.
     */
    private void onPlayStateChanged() {
        boolean playing = mPlayer.isPlaying();
        mUIManager.setPlayPauseStatus(playing);
        updateKeepScreenOn(playing);
        if (playing) {
            startProgress();
        } else {
            stopProgress();
            updateProgress();
        }
    }

    private void updateKeepScreenOn(boolean playing) {
        // The screen is kept on only when the host opted in and the player is playing.
        setKeepScreenOn(mAutoKeepScreenOn && playing);
    }

    private void startProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private void stopProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
    }

    private void updateProgress() {
        // Skips while the user is choosing a position, so the bar does not jump back under the
        // finger.
        if (mSeeking) {
            return;
        }
        long duration = mPlayer.getDuration();
        long current = mPlayer.getCurrentPosition();
        // Duration and position are cast to int milliseconds for the seek bar.
        mUIManager.setSeekBarInfo((int) duration, (int) current, mPlayer.getBufferingPosition());
        mUIManager.setCurrentTime(current);
        mUIManager.setDurationTime(duration);
    }

    private void scheduleHide() {
        // Removing the pending hide first restarts the 5 s countdown on each interaction instead
        // of queuing several hides.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    //endregion

    //region 画面

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The surface relayout runs in a later message on the UI thread rather than inside the
        // size callback.
        post(new Runnable() {
            @Override
            public void run() {
                layoutSurface();
            }
        });
    }

    /**
     * 按视频宽高比放置画面：适配模式完整显示（留边），填充模式铺满（超出部分裁掉）
     */
    private void layoutSurface() {
        int vw = mPlayer.getVideoWidth();
        int vh = mPlayer.getVideoHeight();
        int w = getWidth();
        int h = getHeight();
        LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
        // Until both the video size and this view's size are known, the surface simply fills the
        // view.
        if (vw <= 0 || vh <= 0 || w <= 0 || h <= 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Example: a 1920x1080 video in a 1080x1920 view gives sx 0.5625 and sy about 1.778.
            // Fit takes the smaller and gives a 1080x608 surface; cropping takes the larger and
            // gives about 3413x1920. Either result is centered.
            float sx = w / (float) vw;
            float sy = h / (float) vh;
            float scale = mScaleMode == IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    ? Math.max(sx, sy) : Math.min(sx, sy);
            lp.width = Math.round(vw * scale);
            lp.height = Math.round(vh * scale);
        }
        mSurfaceView.setLayoutParams(lp);
    }

    /**
     * 小屏与全屏切换：全屏时横屏并占满父布局，回到小屏时恢复竖屏和原来的高度
     */
    private void changeScreenMode(AliyunScreenMode mode) {
        // Asking for the current mode does nothing, so mSmallHeight is never overwritten by the
        // full-screen height.
        if (mode == mScreenMode) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The orientation request needs an Activity context; with any other context only the
        // height changes.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (mode == AliyunScreenMode.Full) {
            mSmallHeight = lp.height;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            lp.height = mSmallHeight;
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        setLayoutParams(lp);
        mScreenMode = mode;
        // Only the default setting view is told about the new mode.
        if (mUIManager.getSettingView() instanceof PlayerSettingViewDefault) {
            ((PlayerSettingViewDefault) mUIManager.getSettingView()).setScreenMode(mode);
        }
        if (mOrientationChangeListener != null) {
            mOrientationChangeListener.orientationChange(true, mode);
        }
    }

    /**
     * Null views are skipped, so optional UIManager views the host did not set are simply left
     * out.
     */
    private void addCentered(View v) {
        if (v != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(v, lp);
        }
    }

    private void addAligned(View v, int rule) {
        if (v != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(rule);
            addView(v, lp);
        }
    }

    private void addFull(View v) {
        if (v != null) {
            addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    //endregion

    //region 点击

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the views UIManager holds, and a view that
        // matches none does nothing. Play and full-screen clicks restart the hide countdown, while
        // setting choices close the setting view.
        UIManager ui = mUIManager;
        if (v == ui.getPlayPauseBtn()) {
            togglePlay();
            scheduleHide();
        } else if (v == ui.getSettingBtn()) {
            ui.showSettingView();
        } else if (v == ui.getPlayListBtn()) {
            ui.showPLayListView();
        } else if (v == ui.getmFullBtn()) {
            changeScreenMode(mScreenMode == AliyunScreenMode.Small ? AliyunScreenMode.Full : AliyunScreenMode.Small);
            scheduleHide();
        } else if (ui.getTipsView() != null && v == ui.getTipsView().getTipsClickView()) {
            onTipsClick();
        } else if (v == ui.getSpeedView_0_5()) {
            changeSpeed(0.5f);
        } else if (v == ui.getSpeedView_0_7_5()) {
            changeSpeed(0.75f);
        } else if (v == ui.getSpeedView_1_0()) {
            changeSpeed(1f);
        } else if (v == ui.getSpeedView_1_2_5()) {
            changeSpeed(1.25f);
        } else if (v == ui.getSpeedView_1_5()) {
            changeSpeed(1.5f);
        } else if (v == ui.getLoopViewSequence()) {
            changeLoopMode(0);
        } else if (v == ui.getLoopViewSingle()) {
            changeLoopMode(1);
        } else if (v == ui.getLoopViewAll()) {
            changeLoopMode(2);
        } else if (v == ui.getLoopViewRandom()) {
            changeLoopMode(3);
        } else if (v == ui.getScaleViewFitWithAspectRatio()) {
            changeScaleMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } else if (v == ui.getScaleViewFitWithCropping()) {
            changeScaleMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }
    }

    /**
     * 移动网络提示：确认后继续加载；出错提示：重试上一次的播放；继续提示：接着播放
     */
    private void onTipsClick() {
        // Reached only from onClick after a non-null check on the tips view.
        PlayerTipsViewBase tips = mUIManager.getTipsView();
        int status = tips.getStatus();
        tips.tipsHide();
        if (status == PlayerTipsViewBase.STATUS_MOBILE_NET) {
            // The confirmation is remembered so later network plays in this view skip the tip.
            mMobileNetConfirmed = true;
            if (mLastPlay != null) {
                tips.tipsLoading();
                mLastPlay.run();
            }
        } else if (status == PlayerTipsViewBase.STATUS_ERROR_NO_VIDSTS || status == PlayerTipsViewBase.STATUS_ERROR_OTHER
                || status == PlayerTipsViewBase.STATUS_PREPROCESS_ERROR) {
            // If no play has been stored yet, the click only hides the tip.
            if (mLastPlay != null) {
                tips.tipsLoading();
                mLastPlay.run();
            }
        } else if (status == PlayerTipsViewBase.STATUS_CONTINUE) {
            // Resumes through togglePlay, which starts only from Paused, Prepared or Completed.
            togglePlay();
        }
    }

    private void changeSpeed(float speed) {
        // Stored so that the next prepared callback applies the same speed to a new source.
        mSpeed = speed;
        mPlayer.setPlaySpeed(speed);
        mUIManager.notifySpeedView(speed);
        mUIManager.hideSettingView();
    }

    private void changeLoopMode(int loopMode) {
        // Stored for getLoopMode and shown on the loop views; no playback step in this class reads
        // it.
        mLoopMode = loopMode;
        mUIManager.notifyLoopMode(loopMode);
        mUIManager.hideSettingView();
    }

    private void changeScaleMode(IAliyunVodPlayer.VideoScalingMode scaleMode) {
        mScaleMode = scaleMode;
        mUIManager.notifyScaleMode(scaleMode);
        // Relays the surface out at once so the new fit or crop applies without waiting for a size
        // change.
        layoutSurface();
        mUIManager.hideSettingView();
    }

    //endregion

    //region SeekBar

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time label here, because updateProgress sets it itself for
        // programmatic changes.
        if (fromUser) {
            mUIManager.setCurrentTime(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the hide countdown so the controls stay up while dragging, and mSeeking stops
        // refreshes from moving the thumb.
        mSeeking = true;
        mHandler.removeCallbacks(mHideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mPlayer.seekTo(seekBar.getProgress());
        // 没有可跳转的内容时不会有 seek 完成的回调
        if (mPlayer.getDuration() <= 0) {
            mSeeking = false;
        }
        // The countdown restarts after the drag, so the controls hide 5 s after release if
        // playback continues.
        scheduleHide();
    }

    //endregion

    //region GestureView.GestureListener

    @Override
    public void onGestureSingleTap() {
        UIManager ui = mUIManager;
        // A tap first closes the play list or settings; otherwise it toggles the controls, and
        // only showing them starts the hide countdown.
        if (ui.isPlayListOrSettingViewVisible()) {
            ui.hidePlayListView();
            ui.hideSettingView();
        } else if (ui.isControlViewVisible()) {
            ui.hideControlView();
        } else {
            ui.showControlView();
            scheduleHide();
        }
    }

    @Override
    public void onGestureDoubleTap() {
        togglePlay();
    }

    @Override
    public void onGestureVolume(int currentVolume, int maxVolume) {
        // Relies on onInit having set a gesture-state view.
        mUIManager.getGestureStateView().showVolume(currentVolume, maxVolume);
    }

    @Override
    public void onGestureBrightness(float brightness) {
        mUIManager.getGestureStateView().showBrightness(brightness);
    }

    @Override
    public void onGestureProgress(int newPosition, int duration) {
        // With no known duration, the progress gesture is ignored entirely.
        if (duration <= 0) {
            return;
        }
        // Marks seeking so refreshes do not overwrite the previewed position; the seek-complete
        // callback after onGestureProgressUp clears the flag.
        mSeeking = true;
        mUIManager.getGestureStateView().showProgress(newPosition, duration);
        mUIManager.setSeekBarInfo(duration, newPosition, mPlayer.getBufferingPosition());
        mUIManager.setCurrentTime(newPosition);
    }

    @Override
    public void onGestureProgressUp(int newPosition, int duration) {
        if (duration <= 0) {
            return;
        }
        // Only the release actually seeks; the moves before it just preview the position.
        mPlayer.seekTo(newPosition);
    }

    @Override
    public void onDown() {
    }

    @Override
    public void onScrollGestureEnd() {
        // Hides the volume, brightness or progress indicator when a scroll gesture ends.
        mUIManager.getGestureStateView().hide();
    }

    @Override
    public int getDuration() {
        // The player's long duration is cast to int milliseconds for GestureView.
        return (int) mPlayer.getDuration();
    }

    @Override
    public int getCurrent() {
        return (int) mPlayer.getCurrentPosition();
    }

    @Override
    public Window getActivityWindow() {
        return mWindow;
    }

    //endregion
}
