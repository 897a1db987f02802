/*
 * Builds the mini top bar from layout_ali_player_top_mini, with a title, a fullscreen button and a
 * close button. The getters hand the two buttons to the owning code for wiring. setTitle writes
 * any string, null included, straight into the title view.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mireto.R;

public class PlayerTopViewMini extends PlayerViewBase {

    private TextView mTitleView;
    private ImageButton mFullscreenView;
    private ImageButton mCloseView;

    //region PlayerViewBase

    public PlayerTopViewMini(Context context) {
        super(context);
    }

    public PlayerTopViewMini(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTopViewMini(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_top_mini;
    }

    @Override
    protected void initViews() {
        mTitleView = (TextView) findViewById(R.id.ali_player_title);
        mFullscreenView = (ImageButton) findViewById(R.id.ali_player_fullscreen);
        mCloseView = (ImageButton) findViewById(R.id.ali_player_close);
    }

    //endregion

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageButton getFullscreenView() {
        return mFullscreenView;
    }

    public ImageButton getCloseView() {
        return mCloseView;
    }

    /**
     * Unlike PlayerTopViewSmall, this replaces the title even with an empty string.
     */
    public void setTitle(String title){
        mTitleView.setText(title);
    }
}
