/*
 * Holds references to the player's control views and updates them from player state: seek bar,
 * time labels, play/pause background, and the selected speed, loop and scale options. Every view
 * is injected through a setter and may stay null; each update method checks for null and skips a
 * missing view. Visibility of the top and bottom bars, the play list and the setting panel is
 * handed to three animation controllers. Showing the bars hides both side panels, and showing
 * either side panel hides the bars.
 */
package com.mireto.aliyunplayerlib.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.mireto.aliyunplayerlib.utils.TimeUtil;

public class UIManager {

    private SeekBar mSeekBar;
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private ImageButton mPlayPauseBtn;
    private TextView mCurrentView;
    private TextView mDurationView;
    private ImageButton mPlayListBtn;
    private ImageButton mSettingBtn;
    private ImageButton mFullBtn;

    /**
     * Background resource ids used by setPlayPauseStatus; they stay 0 until set, and
     * setBackgroundResource(0) removes the background.
     */
    private int mPlayBgSelectorId = 0;
    private int mPauseBgSelectorId = 0;

    private View mTopView;
    private View mBottomView;

    /**
     * The load, tips and gesture views are only stored and returned here; the one thing this class
     * does with them is attach the click listener to the tips view's clickable child.
     */
    private PlayerLoadViewBase mLoadView;
    private PlayerTipsViewBase mTipsView;
    private View mGestureGuideView;
    private PlayerGestureStateViewBase mGestureStateView;

    private View mPlayListView;
    private View mSettingView;

    private View mPreView;
    private View mEndView;

    private RecyclerView mPlayListRecyclerView;

    private TextView mSpeedView_0_5;
    private TextView mSpeedView_0_7_5;
    private TextView mSpeedView_1_0;
    private TextView mSpeedView_1_2_5;
    private TextView mSpeedView_1_5;

    private TextView mLoopViewSequence;
    private TextView mLoopViewSingle;
    private TextView mLoopViewAll;
    private TextView mLoopViewRandom;

    private TextView mScaleViewFitWithCropping;
    private TextView mScaleViewFitWithAspectRatio;

    /**
     * Created with the manager and given its views later by setTopView and setBottomView, so it
     * exists before any view is assigned.
     */
    private TopBottomInOutController mTopBottomInOutController = new TopBottomInOutController();

    /**
     * One controller per side panel, each given its view by setPlayListView or setSettingView.
     */
    private RightInOutController mPlayListVisibleController = new RightInOutController();

    private RightInOutController mSettingVisibleController = new RightInOutController();

    public ImageButton getmFullBtn() {
        return mFullBtn;
    }

    /**
     * setOnAllClickListener reaches the full button through getmFullBtn and skips it while it is
     * null.
     */
    public void setmFullBtn(ImageButton mFullBtn) {
        this.mFullBtn = mFullBtn;
    }

    /**
     * Registers one listener on all these controls, so the listener has to tell the views apart
     * itself. Views still null at this call get no listener, and the setters never attach one, so
     * this must run after the views are set.
     */
    protected void setOnAllClickListener(View.OnClickListener listener) {
        if (getPlayListBtn() != null) {
            getPlayListBtn().setOnClickListener(listener);
        }
        if (getSettingBtn() != null) {
            getSettingBtn().setOnClickListener(listener);
        }
        if (getmFullBtn() != null) {
            getmFullBtn().setOnClickListener(listener);
        }
        if (getPlayPauseBtn() != null) {
            getPlayPauseBtn().setOnClickListener(listener);
        }
        // The listener goes on the child returned by getTipsClickView, not on the tips view
        // itself; both must be non-null.
        if (getTipsView() != null && getTipsView().getTipsClickView() != null) {
            getTipsView().getTipsClickView().setOnClickListener(listener);
        }
        if (getSpeedView_0_5() != null) {
            getSpeedView_0_5().setOnClickListener(listener);
        }
        if (getSpeedView_0_7_5() != null) {
            getSpeedView_0_7_5().setOnClickListener(listener);
        }
        if (getSpeedView_1_0() != null) {
            getSpeedView_1_0().setOnClickListener(listener);
        }
        if (getSpeedView_1_2_5() != null) {
            getSpeedView_1_2_5().setOnClickListener(listener);
        }
        if (getSpeedView_1_5() != null) {
            getSpeedView_1_5().setOnClickListener(listener);
        }
        if (getLoopViewSequence() != null) {
            getLoopViewSequence().setOnClickListener(listener);
        }
        if (getLoopViewSingle() != null) {
            getLoopViewSingle().setOnClickListener(listener);
        }
        if (getLoopViewAll() != null) {
            getLoopViewAll().setOnClickListener(listener);
        }
        if (getLoopViewRandom() != null) {
            getLoopViewRandom().setOnClickListener(listener);
        }
        if (getScaleViewFitWithAspectRatio() != null) {
            getScaleViewFitWithAspectRatio().setOnClickListener(listener);
        }
        if (getScaleViewFitWithCropping() != null) {
            getScaleViewFitWithCropping().setOnClickListener(listener);
        }
    }

    protected void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (getSeekBar() != null) {
            getSeekBar().setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * Max is set before progress so progress is clamped against the new range; for example max
     * 1000 with progress 1500 shows a full bar.
     */
    protected void setSeekBarInfo(int max, int progress, int secondaryProgress) {
        if (getSeekBar() != null) {
            getSeekBar().setMax(max);
            getSeekBar().setProgress(progress);
            getSeekBar().setSecondaryProgress(secondaryProgress);
        }
    }

    /**
     * The label text is TimeUtil.formatTime applied to the millisecond value; setDurationTime
     * below does the same for the total.
     */
    protected void setCurrentTime(long ms) {
        if (getCurrentView() != null) {
            getCurrentView().setText(TimeUtil.formatTime(ms));
        }
    }

    protected void setDurationTime(long ms) {
        if (getDurationView() != null) {
            getDurationView().setText(TimeUtil.formatTime(ms));
        }
    }

    /**
     * While playing, the button gets the pause selector id, otherwise the play selector id; with
     * either id still 0 the background is cleared.
     */
    protected void setPlayPauseStatus(boolean isPlaying) {
        if (getPlayPauseBtn() != null) {
            if (isPlaying) {
                getPlayPauseBtn().setBackgroundResource(getPauseBgSelectorId());
            } else {
                getPlayPauseBtn().setBackgroundResource(getPlayBgSelectorId());
            }
        }
    }

    protected boolean isControlViewVisible() {
        return mTopBottomInOutController.isVisible();
    }

    /**
     * The side panels are hidden first, then the bars are shown; the bars' controller ignores the
     * request while an animation runs or when a bar is already visible.
     */
    protected void showControlView() {
        hidePlayListView();
        hideSettingView();
        mTopBottomInOutController.setVisible(true);
    }

    protected void hideControlView() {
        mTopBottomInOutController.setVisible(false);
    }

    /**
     * True if either side panel's controller reports its view visible.
     */
    protected boolean isPlayListOrSettingViewVisible() {
        return mPlayListVisibleController.isVisible() || mSettingVisibleController.isVisible();
    }

    /**
     * Shows the play list and hides the bars; the setting panel is left as it is.
     */
    protected void showPLayListView() {
        mPlayListVisibleController.setVisible(true);
        hideControlView();
    }

    protected void hidePlayListView() {
        mPlayListVisibleController.setVisible(false);
    }

    protected void showSettingView() {
        mSettingVisibleController.setVisible(true);
        hideControlView();
    }

    protected void hideSettingView() {
        mSettingVisibleController.setVisible(false);
    }

    /**
     * The index reaches the adapter only when the RecyclerView is set and its adapter is a
     * PlayListAdapter; with any other adapter, or none, nothing changes.
     */
    public void notifyPlayListCurIndex(int curIndex) {
        if (getPlayListRecyclerView() != null) {
            RecyclerView.Adapter adapter = getPlayListRecyclerView().getAdapter();
            if (adapter instanceof PlayListAdapter) {
                PlayListAdapter playListAdapter = (PlayListAdapter) adapter;
                playListAdapter.setCurIndex(curIndex);
            }
        }
    }

    /**
     * The option matching the speed is marked selected and disabled, so only the other options
     * stay clickable. Matching uses exact float equality: 1.25f selects the 1.25 view, while 1.2f
     * matches none and leaves all five enabled and unselected.
     */
    protected void notifySpeedView(float speed) {
        if (getSpeedView_0_5() != null) {
            getSpeedView_0_5().setSelected(speed == 0.5f);
            getSpeedView_0_5().setEnabled(speed != 0.5f);
        }
        if (getSpeedView_0_7_5() != null) {
            getSpeedView_0_7_5().setSelected(speed == 0.75f);
            getSpeedView_0_7_5().setEnabled(speed != 0.75f);
        }
        if (getSpeedView_1_0() != null) {
            getSpeedView_1_0().setSelected(speed == 1f);
            getSpeedView_1_0().setEnabled(speed != 1f);
        }
        if (getSpeedView_1_2_5() != null) {
            getSpeedView_1_2_5().setSelected(speed == 1.25f);
            getSpeedView_1_2_5().setEnabled(speed != 1.25f);
        }
        if (getSpeedView_1_5() != null) {
            getSpeedView_1_5().setSelected(speed == 1.5f);
            getSpeedView_1_5().setEnabled(speed != 1.5f);
        }
    }

    /**
     * Same pattern with codes 0 to 3 for the sequence, single, all and random views; for example 2
     * selects and disables the all view and enables the other three. A code outside 0..3 selects
     * none.
     */
    protected void notifyLoopMode(int loopMode) {
        if (getLoopViewSequence() != null) {
            getLoopViewSequence().setSelected(loopMode == 0);
            getLoopViewSequence().setEnabled(loopMode != 0);
        }
        if (getLoopViewSingle() != null) {
            getLoopViewSingle().setSelected(loopMode == 1);
            getLoopViewSingle().setEnabled(loopMode != 1);
        }
        if (getLoopViewAll() != null) {
            getLoopViewAll().setSelected(loopMode == 2);
            getLoopViewAll().setEnabled(loopMode != 2);
        }
        if (getLoopViewRandom() != null) {
            getLoopViewRandom().setSelected(loopMode == 3);
            getLoopViewRandom().setEnabled(loopMode != 3);
        }
    }

    /**
     * Only two scaling modes have views, compared by enum identity; any other mode leaves both
     * views enabled and unselected.
     */
    protected void notifyScaleMode(IAliyunVodPlayer.VideoScalingMode scaleMode) {
        if (getScaleViewFitWithAspectRatio() != null) {
            getScaleViewFitWithAspectRatio().setSelected(scaleMode == IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            getScaleViewFitWithAspectRatio().setEnabled(scaleMode != IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
        if (getScaleViewFitWithCropping() != null) {
            getScaleViewFitWithCropping().setSelected(scaleMode == IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            getScaleViewFitWithCropping().setEnabled(scaleMode != IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }
    }

    /**
     * Plain setters: they store the reference and neither attach listeners nor refresh any text or
     * state.
     */
    public void setSeekBar(SeekBar seekBar) {
        this.mSeekBar = seekBar;
    }

    public void setPrevBtn(ImageButton prevBtn) {
        this.mPrevBtn = prevBtn;
    }

    public void setNextBtn(ImageButton nextBtn) {
        this.mNextBtn = nextBtn;
    }

    public void setPlayPauseBtn(ImageButton playPauseBtn) {
        this.mPlayPauseBtn = playPauseBtn;
    }

    public void setCurrentView(TextView currentView) {
        this.mCurrentView = currentView;
    }

    public void setDurationView(TextView durationView) {
        this.mDurationView = durationView;
    }

    public void setPlayListBtn(ImageButton playListBtn) {
        this.mPlayListBtn = playListBtn;
    }

    public void setSettingBtn(ImageButton settingBtn) {
        this.mSettingBtn = settingBtn;
    }

    public void setPlayBgSelectorId(int playBgSelectorId) {
        this.mPlayBgSelectorId = playBgSelectorId;
    }

    public void setPauseBgSelectorId(int pauseBgSelectorId) {
        this.mPauseBgSelectorId = pauseBgSelectorId;
    }

    /**
     * Also forwards the view to the bars' controller, so showControlView and hideControlView
     * animate this same view.
     */
    public void setTopView(View topView) {
        this.mTopView = topView;
        mTopBottomInOutController.setTopView(mTopView);
    }

    public void setBottomView(View bottomView) {
        this.mBottomView = bottomView;
        mTopBottomInOutController.setBottomView(mBottomView);
    }

    public void setLoadView(PlayerLoadViewBase loadView) {
        this.mLoadView = loadView;
    }

    public void setTipsView(PlayerTipsViewBase tipsView) {
        this.mTipsView = tipsView;
    }

    public void setGestureGuideView(View gestureGuideView) {
        this.mGestureGuideView = gestureGuideView;
    }

    public void setGestureStateView(PlayerGestureStateViewBase gestureStateView) {
        this.mGestureStateView = gestureStateView;
    }

    /**
     * Also forwards the view to the play list controller, which showPLayListView, hidePlayListView
     * and isPlayListOrSettingViewVisible rely on.
     */
    public void setPlayListView(View playListView) {
        this.mPlayListView = playListView;
        mPlayListVisibleController.setView(mPlayListView);
    }

    public void setSettingView(View settingView) {
        this.mSettingView = settingView;
        mSettingVisibleController.setView(mSettingView);
    }

    public void setPreView(View preView) {
        this.mPreView = preView;
    }

    public void setEndView(View endView) {
        this.mEndView = endView;
    }

    /**
     * notifyPlayListCurIndex reads the adapter from this view on each call, so the adapter may be
     * attached after this setter.
     */
    public void setPlayListRecyclerView(RecyclerView playListRecyclerView) {
        this.mPlayListRecyclerView = playListRecyclerView;
    }

    public void setSpeedView_0_5(TextView speedView_0_5) {
        this.mSpeedView_0_5 = speedView_0_5;
    }

    public void setSpeedView_0_7_5(TextView speedView_0_7_5) {
        this.mSpeedView_0_7_5 = speedView_0_7_5;
    }

    public void setSpeedView_1_0(TextView speedView_1_0) {
        this.mSpeedView_1_0 = speedView_1_0;
    }

    public void setSpeedView_1_2_5(TextView speedView_1_2_5) {
        this.mSpeedView_1_2_5 = speedView_1_2_5;
    }

    public void setSpeedView_1_5(TextView speedView_1_5) {
        this.mSpeedView_1_5 = speedView_1_5;
    }

    public void setLoopViewSequence(TextView loopViewSequence) {
        this.mLoopViewSequence = loopViewSequence;
    }

    public void setLoopViewSingle(TextView loopViewSingle) {
        this.mLoopViewSingle = loopViewSingle;
    }

    public void setLoopViewAll(TextView loopViewAll) {
        this.mLoopViewAll = loopViewAll;
    }

    public void setLoopViewRandom(TextView loopViewRandom) {
        this.mLoopViewRandom = loopViewRandom;
    }

    public void setScaleViewFitWithCropping(TextView scaleViewFitWithCropping) {
        this.mScaleViewFitWithCropping = scaleViewFitWithCropping;
    }

    public void setScaleViewFitWithAspectRatio(TextView scaleViewFitWithAspectRatio) {
        this.mScaleViewFitWithAspectRatio = scaleViewFitWithAspectRatio;
    }

    /**
     * Getters return whatever was set, possibly null; every use inside this class checks for null
     * first.
     */
    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public ImageButton getPrevBtn() {
        return mPrevBtn;
    }

    public ImageButton getNextBtn() {
        return mNextBtn;
    }

    public ImageButton getPlayPauseBtn() {
        return mPlayPauseBtn;
    }

    public TextView getCurrentView() {
        return mCurrentView;
    }

    public TextView getDurationView() {
        return mDurationView;
    }

    public ImageButton getPlayListBtn() {
        return mPlayListBtn;
    }

    public ImageButton getSettingBtn() {
        return mSettingBtn;
    }

    public int getPlayBgSelectorId() {
        return mPlayBgSelectorId;
    }

    public int getPauseBgSelectorId() {
        return mPauseBgSelectorId;
    }

    public View getTopView() {
        return mTopView;
    }

    public View getBottomView() {
        return mBottomView;
    }

    public PlayerLoadViewBase getLoadView() {
        return mLoadView;
    }

    public PlayerTipsViewBase getTipsView() {
        return mTipsView;
    }

    public View getGestureGuideView() {
        return mGestureGuideView;
    }

    public PlayerGestureStateViewBase getGestureStateView() {
        return mGestureStateView;
    }

    public View getPlayListView() {
        return mPlayListView;
    }

    public View getSettingView() {
        return mSettingView;
    }

    public View getPreView() {
        return mPreView;
    }

    public View getEndView() {
        return mEndView;
    }

    public RecyclerView getPlayListRecyclerView() {
        return mPlayListRecyclerView;
    }

    public TextView getSpeedView_0_5() {
        return mSpeedView_0_5;
    }

    public TextView getSpeedView_0_7_5() {
        return mSpeedView_0_7_5;
    }

    public TextView getSpeedView_1_0() {
        return mSpeedView_1_0;
    }

    public TextView getSpeedView_1_2_5() {
        return mSpeedView_1_2_5;
    }

    public TextView getSpeedView_1_5() {
        return mSpeedView_1_5;
    }

    public TextView getLoopViewSequence() {
        return mLoopViewSequence;
    }

    public TextView getLoopViewSingle() {
        return mLoopViewSingle;
    }

    public TextView getLoopViewAll() {
        return mLoopViewAll;
    }

    public TextView getLoopViewRandom() {
        return mLoopViewRandom;
    }

    public TextView getScaleViewFitWithAspectRatio() {
        return mScaleViewFitWithAspectRatio;
    }

    public TextView getScaleViewFitWithCropping() {
        return mScaleViewFitWithCropping;
    }
}
