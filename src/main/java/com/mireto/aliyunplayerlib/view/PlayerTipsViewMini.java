/*
 * Gives the mini player a tips overlay that follows the same state-to-view rules as the default
 * tips view but inflates layout_ali_player_tips_mini. Each override calls the base first, so
 * status and overlay visibility are settled before the bar, the text and its clickable flag are
 * set. The layout must provide the progressbar and text ids. Otherwise the fields stay null, and
 * the first tips call after tipsHide throws.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.aliyunplayerlib.utils.TimeUtil;

public class PlayerTipsViewMini extends PlayerTipsViewBase {

    /**
     * Loading indicator. It is visible only while preprocessing or loading.
     */
    private ProgressBar mTipsBar;
    private TextView mTipsText;

    //region PlayerViewBase

    public PlayerTipsViewMini(Context context) {
        super(context);
    }

    public PlayerTipsViewMini(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTipsViewMini(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_tips_mini;
    }

    @Override
    protected void initViews() {
        mTipsBar = (ProgressBar) findViewById(R.id.ali_player_view_tips_progressbar);
        mTipsText = (TextView) findViewById(R.id.ali_player_view_tips_text);
    }

    //endregion

    @Override
    public View getTipsClickView() {
        // This text is the one click target. It is clickable in the error, mobile-network and
        // continue states and not clickable during preprocess, loading or seek.
        return mTipsText;
    }

    @Override
    public void tipsHide() {
        // Only status and overlay visibility change here. The child views keep stale text until
        // the next tips call.
        super.tipsHide();
    }

    @Override
    public void tipsPreProcess() {
        super.tipsPreProcess();
        mTipsBar.setVisibility(VISIBLE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(false);
        mTipsText.setText(R.string.player_tips_preprocess);
    }

    @Override
    public void tipsPreProcessError() {
        super.tipsPreProcessError();
        mTipsBar.setVisibility(GONE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(true);
        mTipsText.setText(R.string.player_tips_preprocess_error);
    }

    @Override
    public void tipsLoading() {
        super.tipsLoading();
        mTipsBar.setVisibility(VISIBLE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(false);
        mTipsText.setText(R.string.player_tips_loading);
    }

    @Override
    public void tipsMobileNet() {
        super.tipsMobileNet();
        mTipsBar.setVisibility(GONE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(true);
        mTipsText.setText(R.string.player_tips_mobile_net);
    }

    @Override
    public void tipsContinue() {
        super.tipsContinue();
        mTipsBar.setVisibility(GONE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(true);
        mTipsText.setText(R.string.player_tips_continue);
    }

    @Override
    public void tipsErrorNoVidsts(String errorTips) {
        super.tipsErrorNoVidsts(errorTips);
        mTipsBar.setVisibility(GONE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(true);
        // A caller string that is not empty replaces the default no_vidsts message, so null and ""
        // both show the resource text.
        if (!TextUtils.isEmpty(errorTips)) {
            mTipsText.setText(errorTips);
        } else {
            mTipsText.setText(R.string.player_tips_no_vidsts);
        }
    }

    @Override
    public void tipsErrorOther(String msg) {
        super.tipsErrorOther(msg);
        mTipsBar.setVisibility(GONE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(true);
        // An empty or null msg shows player_tips_error.
        if (!TextUtils.isEmpty(msg)) {
            mTipsText.setText(msg);
        } else {
            mTipsText.setText(R.string.player_tips_error);
        }
    }

    @Override
    public void tipsSeekProgress(int current, int duration) {
        super.tipsSeekProgress(current, duration);
        mTipsBar.setVisibility(GONE);
        mTipsText.setVisibility(VISIBLE);
        mTipsText.setClickable(false);
        // Shows "formatted current/formatted duration" without the spinner. With current 10 and
        // duration 120, the text is formatTime(10) + "/" + formatTime(120).
        mTipsText.setText(TimeUtil.formatTime(current) + "/" + TimeUtil.formatTime(duration));
    }

}
