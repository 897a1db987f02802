/*
 * Compact gesture overlay with the same widget logic as the full-size one, but inflated from the
 * mini layout resource. Every show call makes the overlay visible through the base class, then
 * sets visibility on the text, icon and progress bar. It writes a percentage into the bar,
 * computed by integer arithmetic or by scaling a float.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mireto.R;

/**
 * The three widget fields are assigned only in initViews, so any show call before that throws
 * NullPointerException.
 */
public class PlayerGestureStateViewMini extends PlayerGestureStateViewBase {

    private TextView mGestureStateText;
    private ImageView mGestureStateIcon;
    private ProgressBar mGestureStateProgress;

    public PlayerGestureStateViewMini(Context context)
    {
        super(context);
    }

    public PlayerGestureStateViewMini(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerGestureStateViewMini(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_gesture_state_mini;
    }

    @Override
    protected void initViews()
    {
        mGestureStateText = (TextView)findViewById(R.id.ali_player_view_gesture_state_text);
        mGestureStateIcon = (ImageView)findViewById(R.id.ali_player_view_gesture_state_icon);
        mGestureStateProgress = (ProgressBar)findViewById(R.id.ali_player_view_gesture_state_progress);
    }

    @Override
    public void hide()
    {
        // Delegates to the base without extra work: the overlay goes GONE and the child widgets
        // keep their values until the next show call.
        super.hide();
    }

    @Override
    public void showProgress(int progress, int duration)
    {
        super.showProgress(progress, duration);
        // The text is visible only in seek mode, where it carries the position/duration label; the
        // icon is hidden here.
        mGestureStateText.setVisibility(View.VISIBLE);
        mGestureStateIcon.setVisibility(View.GONE);
        mGestureStateProgress.setVisibility(View.VISIBLE);
        mGestureStateText.setText(getProgressText(progress, duration));
        // The guard keeps a zero duration from throwing ArithmeticException. For example, 45 of 60
        // gives 4500 / 60 = 75.
        if (duration != 0) {
            mGestureStateProgress.setProgress(progress * 100 / duration);
        } else {
            mGestureStateProgress.setProgress(0);
        }
    }

    @Override
    public void showVolume(int volume, int maxVolume)
    {
        super.showVolume(volume, maxVolume);
        // Volume mode hides the text and shows the icon plus bar, setting all three so that
        // leftovers from seek mode disappear.
        mGestureStateText.setVisibility(View.GONE);
        mGestureStateIcon.setVisibility(View.VISIBLE);
        mGestureStateProgress.setVisibility(View.VISIBLE);
        mGestureStateIcon.setBackgroundResource(R.drawable.gesture_volume);
        if (maxVolume != 0) {
            // For example, 3 of a maximum of 8 gives 300 / 8 = 37, with the fraction dropped by
            // integer division.
            mGestureStateProgress.setProgress(volume * 100 / maxVolume);
        } else {
            mGestureStateProgress.setProgress(0);
        }
    }

    @Override
    public void showBrightness(float brightness)
    {
        super.showBrightness(brightness);
        mGestureStateText.setVisibility(View.GONE);
        mGestureStateIcon.setVisibility(View.VISIBLE);
        mGestureStateProgress.setVisibility(View.VISIBLE);
        mGestureStateIcon.setBackgroundResource(R.drawable.gesture_brightness);
        // The float is multiplied by 100 and truncated, so 0.999 shows as 99 and only exactly 1.0
        // reaches 100.
        mGestureStateProgress.setProgress((int) (brightness * 100));
    }
}
