/*
 * Settings panel with rows for playback speed, loop mode and scaling, all exposed as TextViews for
 * callers to wire. It starts hidden. setScreenMode sizes the speed panel relative to this view, a
 * third of the width for Small and half for Full. Because the view has no real width before
 * layout, a global layout listener reapplies the stored mode once per mode change while both this
 * view and the speed panel are visible.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;

public class PlayerSettingViewDefault extends PlayerViewBase {

    private LinearLayout mMainSpeedView;
    private TextView mSpeedView_0_5;
    private TextView mSpeedView_0_7_5;
    private TextView mSpeedView_1_0;
    private TextView mSpeedView_1_2_5;
    private TextView mSpeedView_1_5;

    private View mLoopType;
    private View mLoopLayout;
    private TextView mLoopViewSequence;
    private TextView mLoopViewSingle;
    private TextView mLoopViewAll;
    private TextView mLoopViewRandom;

    private TextView mScaleViewFitWithCropping;
    private TextView mScaleViewFitWithAspectRatio;

    /**
     * Null until setScreenMode is first called; the layout listener treats null as already
     * applied, so it does nothing before then.
     */
    private AliyunScreenMode mScreenMode;

    public PlayerSettingViewDefault(Context context)
    {
        super(context);
    }


    public PlayerSettingViewDefault(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerSettingViewDefault(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_setting;
    }

    @Override
    protected void initViews()
    {
        // The speed panel container is the one whose layout params setScreenMode changes.
        mMainSpeedView = (LinearLayout)findViewById(R.id.main_view);

        mSpeedView_0_5 = (TextView)findViewById(R.id.ali_player_speed_0_5);
        mSpeedView_0_7_5 = (TextView)findViewById(R.id.ali_player_speed_0_7_5);
        mSpeedView_1_0 = (TextView)findViewById(R.id.ali_player_speed_1_0);
        mSpeedView_1_2_5 = (TextView)findViewById(R.id.ali_player_speed_1_2_5);
        mSpeedView_1_5 = (TextView)findViewById(R.id.ali_player_speed_1_5);

        mLoopType = findViewById(R.id.ali_player_loop_type);
        mLoopLayout = findViewById(R.id.ali_player_loop_layout);
        mLoopViewSequence = (TextView) findViewById(R.id.ali_player_loop_sequence);
        mLoopViewSingle = (TextView) findViewById(R.id.ali_player_loop_single);
        mLoopViewAll = (TextView) findViewById(R.id.ali_player_loop_all);
        mLoopViewRandom = (TextView) findViewById(R.id.ali_player_loop_random);

        mScaleViewFitWithCropping = (TextView)findViewById(R.id.ali_player_scale_fit_with_cropping);
        mScaleViewFitWithAspectRatio = (TextView)findViewById(R.id.ali_player_scale_fit_with_aspect_ratio);

        // The panel starts hidden. The listener is added each time initViews runs and is never
        // removed.
        setVisibility(View.GONE);
        getViewTreeObserver().addOnGlobalLayoutListener(new MyLayoutListener());
    }

    /**
     * Sizes come from this view's current size, e.g. width 1080 gives 360 in Small and 540 in
     * Full. Other modes, including null, leave the params unchanged, but they are still stored and
     * reapplied. Before layout, getWidth and getHeight return 0, which gives the panel zero size.
     */
    public void setScreenMode(AliyunScreenMode screenMode)
    {
        ViewGroup.LayoutParams speedViewParam = mMainSpeedView.getLayoutParams();
        if(screenMode== AliyunScreenMode.Small){
            speedViewParam.width = getWidth()/3;
            speedViewParam.height = getHeight();
        }else if(screenMode== AliyunScreenMode.Full){
            speedViewParam.width = getWidth()/2;
            speedViewParam.height = getHeight();
        }
        // The mode is stored so that the layout listener can reapply it once real dimensions
        // exist.
        mScreenMode = screenMode;

        // Setting the params requests another layout pass, which triggers the listener again.
        mMainSpeedView.setLayoutParams(speedViewParam);
    }

    // Re-applies the panel size once per screen mode after layout while this view and the speed panel are visible
    private class MyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Remembers the mode last applied by this listener; the equality check against it stops
         * setScreenMode from looping on the layout pass that its own setLayoutParams causes.
         */
        private AliyunScreenMode lastLayoutMode = null;
        @Override
        public void onGlobalLayout() {
            // While either view is hidden, nothing is applied or recorded, so a mode change made
            // while hidden is picked up on the first visible layout.
            if(getVisibility() == View.VISIBLE && mMainSpeedView.getVisibility() == View.VISIBLE){
                if(lastLayoutMode == mScreenMode){
                    return;
                }
                setScreenMode(mScreenMode);
                // Recorded only after applying, so the follow-up layout pass sees a match and
                // returns early.
                lastLayoutMode = mScreenMode;
            }
        }
    }

    /**
     * This class attaches no listeners to these rows; callers use the getters to add click
     * handling and selection styling.
     */
    public TextView getSpeedView_0_5()
    {
        return mSpeedView_0_5;
    }
    public TextView getSpeedView_0_7_5()
    {
        return mSpeedView_0_7_5;
    }
    public TextView getSpeedView_1_0()
    {
        return mSpeedView_1_0;
    }
    public TextView getSpeedView_1_2_5()
    {
        return mSpeedView_1_2_5;
    }
    public TextView getSpeedView_1_5()
    {
        return mSpeedView_1_5;
    }

    public TextView getLoopViewSequence()
    {
        return mLoopViewSequence;
    }
    public TextView getLoopViewSingle()
    {
        return mLoopViewSingle;
    }
    public TextView getLoopViewAll()
    {
        return mLoopViewAll;
    }
    public TextView getLoopViewRandom()
    {
        return mLoopViewRandom;
    }

    public TextView getScaleViewFitWithCropping()
    {
        return mScaleViewFitWithCropping;
    }

    public TextView getScaleViewFitWithAspectRatio()
    {
        return mScaleViewFitWithAspectRatio;
    }

    /**
     * The null checks allow a layout that omits the loop label or the loop options; both are
     * hidden together so the label is never left without its choices.
     */
    public void hideLoopViews()
    {
        if (mLoopType != null) {
            mLoopType.setVisibility(View.GONE);
        }
        if (mLoopLayout != null) {
            mLoopLayout.setVisibility(View.GONE);
        }
    }
}
