/*
 * Builds the small settings panel by inflating its layout and looking up the speed, loop and scale
 * option labels once, right after inflation. Code outside this class reaches those labels through
 * the getters and wires them up itself, because the class attaches no listeners. The panel hides
 * itself as soon as its views are found, so it stays GONE until its owner shows it. hideLoopViews
 * removes the loop section for callers that do not offer loop choices.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;

public class PlayerSettingViewSmall extends PlayerViewBase {

    /**
     * Speed option labels as found in the inflated layout. They stay null if the layout lacks the
     * id, and the getters pass that null on unchanged.
     */
    private TextView mSpeedView_0_5;
    private TextView mSpeedView_0_7_5;
    private TextView mSpeedView_1_0;
    private TextView mSpeedView_1_2_5;
    private TextView mSpeedView_1_5;

    /**
     * Loop section containers. They are kept as plain Views with no getters, and only
     * hideLoopViews uses them.
     */
    private View mLoopType;
    private View mLoopLayout;
    private TextView mLoopViewSequence;
    private TextView mLoopViewSingle;
    private TextView mLoopViewAll;
    private TextView mLoopViewRandom;

    private TextView mScaleViewFitWithCropping;
    private TextView mScaleViewFitWithAspectRatio;

    //region PlayerViewBase

    public PlayerSettingViewSmall(Context context) {
        super(context);
    }

    public PlayerSettingViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSettingViewSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_setting_small;
    }

    @Override
    protected void initViews() {
        mSpeedView_0_5 = (TextView) findViewById(R.id.ali_player_speed_0_5);
        mSpeedView_0_7_5 = (TextView) findViewById(R.id.ali_player_speed_0_7_5);
        mSpeedView_1_0 = (TextView) findViewById(R.id.ali_player_speed_1_0);
        mSpeedView_1_2_5 = (TextView) findViewById(R.id.ali_player_speed_1_2_5);
        mSpeedView_1_5 = (TextView) findViewById(R.id.ali_player_speed_1_5);

        mLoopType = findViewById(R.id.ali_player_loop_type);
        mLoopLayout = findViewById(R.id.ali_player_loop_layout);
        mLoopViewSequence = (TextView) findViewById(R.id.ali_player_loop_sequence);
        mLoopViewSingle = (TextView) findViewById(R.id.ali_player_loop_single);
        mLoopViewAll = (TextView) findViewById(R.id.ali_player_loop_all);
        mLoopViewRandom = (TextView) findViewById(R.id.ali_player_loop_random);

        mScaleViewFitWithCropping = (TextView) findViewById(R.id.ali_player_scale_fit_with_cropping);
        mScaleViewFitWithAspectRatio = (TextView) findViewById(R.id.ali_player_scale_fit_with_aspect_ratio);
        // This runs inside the base constructor, so every new instance is GONE regardless of the
        // visibility set in the layout XML.
        setVisibility(GONE);
    }

    //endregion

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

    public TextView getScaleViewFitWithCropping() {
        return mScaleViewFitWithCropping;
    }

    public TextView getScaleViewFitWithAspectRatio() {
        return mScaleViewFitWithAspectRatio;
    }


    /**
     * Hides the loop section only. The four loop option TextViews are left untouched, but they
     * disappear with it if they sit inside these containers. The null checks let a layout without
     * these ids pass without a crash, because findViewById returns null for an id it cannot find.
     */
    public void hideLoopViews() {
        if (mLoopType != null) {
            mLoopType.setVisibility(GONE);
        }
        if (mLoopLayout != null) {
            mLoopLayout.setVisibility(GONE);
        }
    }

}
