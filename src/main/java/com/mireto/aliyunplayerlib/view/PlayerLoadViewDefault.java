/*
 * Full-size loading overlay that shows a progress label while loading and hides itself when
 * loading ends. It tracks the last value in the inherited mProgress so that getProgress reports
 * the same number the label showed. Calls are expected in the order loadStart, any number of
 * loadProgress calls, then loadEnd.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;

public class PlayerLoadViewDefault extends PlayerLoadViewBase {

    private TextView mLoadViewText;

    public PlayerLoadViewDefault(Context context)
    {
        super(context);
    }

    public PlayerLoadViewDefault(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerLoadViewDefault(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_load;
    }

    @Override
    protected void initViews()
    {
        mLoadViewText = (TextView)findViewById(R.id.ali_player_view_load_text);

    }

    @Override
    public void loadStart()
    {
        // Resetting to 0 keeps getProgress from reporting the value left over from an earlier
        // load.
        mProgress = 0;
        setVisibility(View.VISIBLE);
        mLoadViewText.setText(getProgressText(0));
    }

    @Override
    public void loadProgress(int progress)
    {
        // The value is stored and shown as given, with no clamping, so out-of-range input reaches
        // both the label and getProgress.
        mProgress = progress;
        setVisibility(View.VISIBLE);
        mLoadViewText.setText(getProgressText(progress));
    }

    @Override
    public void loadEnd()
    {
        // Reports 100 even if no loadProgress call reached it; the label is left unchanged because
        // the view is hidden.
        mProgress = 100;
        setVisibility(View.GONE);
    }

    @Override
    public int getProgress() {
        return mProgress;
    }
}
