/*
 * Preview overlay that looks up a background image and two buttons from its layout and hands them
 * out through getters. It attaches no listeners and loads no image itself, so callers set the
 * image and the click actions on the returned widgets.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mireto.R;

public class PlayerPreViewDefault extends PlayerViewBase {

    private ImageView mBgView;
    private ImageButton mCloseView;
    private ImageButton mPlayView;

    public PlayerPreViewDefault(Context context)
    {
        super(context);
    }

    public PlayerPreViewDefault(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerPreViewDefault(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_preview;
    }

    @Override
    protected void initViews()
    {
        mBgView = (ImageView)findViewById(R.id.ali_player_preview_bg);
        mCloseView = (ImageButton)findViewById(R.id.ali_player_preview_close);
        mPlayView = (ImageButton)findViewById(R.id.ali_player_preview_play);
    }

    /**
     * Each getter returns null until initViews has run, or if the layout lacks the matching id.
     */
    public ImageView getBgView() {
        return mBgView;
    }
    public ImageButton getCloseView() {
        return mCloseView;
    }
    public ImageButton getPlayView() {
        return mPlayView;
    }
}
