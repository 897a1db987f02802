/*
 * Builds the small top bar from layout_ali_player_top_small, with a title and playlist, fullscreen
 * and setting buttons. The getters expose the buttons so outside code can attach handlers.
 * setTitle keeps the current title when given nothing, so repeated calls with a missing title
 * leave the last real one on screen.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mireto.R;

public class PlayerTopViewSmall extends PlayerViewBase {

    private TextView mTitleView;
    private ImageButton mPlayListView;
    private ImageButton mFullscreenView;
    private ImageButton mSettingView;

    //region PlayerViewBase

    public PlayerTopViewSmall(Context context) {
        super(context);
    }

    public PlayerTopViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTopViewSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_top_small;
    }

    @Override
    protected void initViews() {
        mTitleView = (TextView) findViewById(R.id.ali_player_title);
        mPlayListView = (ImageButton) findViewById(R.id.ali_player_play_list);
        mFullscreenView = (ImageButton) findViewById(R.id.ali_player_fullscreen);
        mSettingView = (ImageButton) findViewById(R.id.ali_player_setting);
    }

    //endregion

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageButton getPlayListView() {
        return mPlayListView;
    }

    public ImageButton getFullscreenView() {
        return mFullscreenView;
    }

    public ImageButton getSettingView() {
        return mSettingView;
    }

    public void setTitle(String title){
        // A null or empty title is ignored and the previous text stays. For example,
        // setTitle("Intro") followed by setTitle("") still shows "Intro".
        if(!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

}
