/*
 * Shared base for the overlays shown during a gesture. The show methods here ignore their
 * arguments and only make the overlay visible, and hide removes it with GONE. Subclasses override
 * the show methods, call super first, and then fill their own widgets. getProgressText builds the
 * "position/duration" label that subclasses show while seeking.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mireto.aliyunplayerlib.utils.TimeUtil;

public abstract class PlayerGestureStateViewBase extends PlayerViewBase {

    public PlayerGestureStateViewBase(Context context)
    {
        super(context);
    }

    public PlayerGestureStateViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerGestureStateViewBase(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void showProgress(int progress, int duration)
    {
        setVisibility(View.VISIBLE);
    }
    public void showVolume(int volume, int maxVolume)
    {
        setVisibility(View.VISIBLE);
    }
    public void showBrightness(float brightness)
    {
        setVisibility(View.VISIBLE);
    }
    public void hide()
    {
        setVisibility(View.GONE);
    }

    protected String getProgressText(int progress, int duration)
    {
        // Both values go through TimeUtil.formatTime, so the units are whatever that method
        // expects, and the same units apply to both sides of the slash.
        return TimeUtil.formatTime(progress) + "/" + TimeUtil.formatTime(duration);
    }
}
