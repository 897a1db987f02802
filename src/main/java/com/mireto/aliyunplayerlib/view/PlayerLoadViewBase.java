/*
 * Base for loading overlays that report buffering progress. It holds the last reported value in
 * mProgress, which subclasses set in loadStart, loadProgress and loadEnd and return from
 * getProgress. It formats the visible label from a string resource.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mireto.R;

import java.util.Locale;

public abstract class PlayerLoadViewBase extends PlayerViewBase {

    /**
     * Starts at 0 and is shared with subclasses, which own every write to it.
     */
    protected int mProgress = 0;

    public PlayerLoadViewBase(Context context)
    {
        super(context);
    }

    public PlayerLoadViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerLoadViewBase(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public abstract void loadStart();
    public abstract void loadProgress(int progress);
    public abstract void loadEnd();
    public abstract int getProgress();

    protected String getProgressText(int progress)
    {
        // The resource string is used as a format pattern with progress as its single argument,
        // and the default locale controls how the number is rendered.
        String format = getResources().getString(R.string.player_load_text);
        return String.format(Locale.getDefault(), format, progress);
    }
}
