/*
 * Defines a tips overlay whose state is a single status code. Each tips method records its status
 * and then sets visibility: tipsHide makes the overlay GONE and every other method makes it
 * VISIBLE. The base class shows no text and no progress. Subclasses override each method, call
 * super first, and then fill in their own child views. getStatus lets callers ask which tip was
 * shown last.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class PlayerTipsViewBase extends PlayerViewBase {

    /**
     * Status codes written by the tips methods. STATUS_HIDE is the only code paired with GONE.
     */
    public static final int STATUS_HIDE = 0;
    public static final int STATUS_PREPROCESS = 1;
    public static final int STATUS_PREPROCESS_ERROR = 2;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_ERROR_NO_VIDSTS = 4;
    public static final int STATUS_ERROR_OTHER = 5;
    public static final int STATUS_MOBILE_NET = 6;
    public static final int STATUS_SEEK = 7;
    public static final int STATUS_CONTINUE = 8;

    /**
     * This holds the code from the last tips call. It starts as STATUS_HIDE whatever visibility
     * the inflated layout has, so the two can disagree until the first tips call.
     */
    private int mCurStatus = STATUS_HIDE;

    //region PlayerViewBase

    public PlayerTipsViewBase(Context context) {
        super(context);
    }

    public PlayerTipsViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTipsViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    public abstract View getTipsClickView();

    public int getStatus() {
        return mCurStatus;
    }

    public void tipsHide() {
        mCurStatus = STATUS_HIDE;
        setVisibility(GONE);
    }

    public void tipsPreProcess() {
        mCurStatus = STATUS_PREPROCESS;
        setVisibility(VISIBLE);
    }

    public void tipsPreProcessError() {
        mCurStatus = STATUS_PREPROCESS_ERROR;
        setVisibility(VISIBLE);
    }
    public void tipsLoading() {
        mCurStatus = STATUS_LOADING;
        setVisibility(VISIBLE);
    }

    /**
     * The base ignores errorTips and only records status and visibility. Displaying the text is
     * left to overriding subclasses. The same holds for msg and for current and duration below.
     */
    public void tipsErrorNoVidsts(String errorTips) {
        mCurStatus = STATUS_ERROR_NO_VIDSTS;
        setVisibility(VISIBLE);
    }

    public void tipsErrorOther(String msg) {
        mCurStatus = STATUS_ERROR_OTHER;
        setVisibility(VISIBLE);
    }

    public void tipsMobileNet() {
        mCurStatus = STATUS_MOBILE_NET;
        setVisibility(VISIBLE);
    }

    public void tipsSeekProgress(int current, int duration) {
        mCurStatus = STATUS_SEEK;
        setVisibility(VISIBLE);
    }

    public void tipsContinue() {
        mCurStatus = STATUS_CONTINUE;
        setVisibility(VISIBLE);
    }
}
