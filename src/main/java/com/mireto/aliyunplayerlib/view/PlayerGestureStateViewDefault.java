/*
 * Full-size gesture overlay that reuses one text, one icon and one progress bar for seeking,
 * volume and brightness feedback. Each show method first calls the base to become visible. It then
 * sets the visibility of all three widgets, so switching between gestures never leaves stale
 * widgets showing, and it turns its input into a 0–100 bar value.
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
 * initViews must have run before any show method, because the three widget fields stay null until
 * then.
 */
public class PlayerGestureStateViewDefault extends PlayerGestureStateViewBase {

    private TextView mGestureStateText;
    private ImageView mGestureStateIcon;
    private ProgressBar mGestureStateProgress;

    public PlayerGestureStateViewDefault(Context context)
    {
        super(context);
    }

    public PlayerGestureStateViewDefault(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerGestureStateViewDefault(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_gesture_state;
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
        // Only delegates, so hiding behaves exactly as in the base: the whole overlay goes GONE
        // and the inner widgets keep their last state.
        super.hide();
    }

    @Override
    public void showProgress(int progress, int duration)
    {
        super.showProgress(progress, duration);
        // Seeking shows the time text and hides the icon, which is the reverse of volume and
        // brightness.
        mGestureStateText.setVisibility(View.VISIBLE);
        mGestureStateIcon.setVisibility(View.GONE);
        mGestureStateProgress.setVisibility(View.VISIBLE);
        mGestureStateText.setText(getProgressText(progress, duration));
        // A zero duration takes the else branch instead of dividing by zero. For example, progress
        // 30 with duration 120 gives 3000 / 120 = 25, and integer division truncates any
        // remainder.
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
        mGestureStateText.setVisibility(View.GONE);
        mGestureStateIcon.setVisibility(View.VISIBLE);
        mGestureStateProgress.setVisibility(View.VISIBLE);
        // The icon is set as a background, and the same ImageView is shared by the volume and
        // brightness gestures, so each call swaps the drawable.
        mGestureStateIcon.setBackgroundResource(R.drawable.gesture_volume);
        if (maxVolume != 0) {
            // Same scaling as seeking: volume 7 of max 15 gives 700 / 15 = 46. A max of 0 shows an
            // empty bar.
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
        // The brightness is scaled as a fraction of 1. For example, 0.456 becomes 45.6 and the
        // cast truncates it to 45; values above 1 or below 0 pass through unclamped.
        mGestureStateProgress.setProgress((int) (brightness * 100));
    }
}
