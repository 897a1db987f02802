/*
 * Builds the full top bar from layout_ali_player_top and holds its back, title, action and two
 * custom buttons. The getters hand the buttons to outside code, which attaches all behaviour,
 * because this class sets no listeners. The custom buttons are text views that the setters fill in
 * and make visible. setTitle writes the title view directly, with no null check.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mireto.R;

public class PlayerTopViewDefault extends PlayerViewBase {

    private ImageButton mBackView;
    private TextView mTitleView;
    private ImageButton mPlayListView;
    private ImageButton mCollectionView;
    private ImageButton mDownloadView;
    private ImageButton mFullscreenView;
    private ImageButton mSettingView;
    /**
     * These two custom buttons are TextViews, unlike the ImageButton actions above, so they are
     * set up through text rather than an icon.
     */
    private TextView mCustomView1;
    private TextView mCustomView2;

    //region PlayerViewBase

    public PlayerTopViewDefault(Context context) {
        super(context);
    }

    public PlayerTopViewDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTopViewDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_top;
    }

    @Override
    protected void initViews() {
        mBackView = (ImageButton) findViewById(R.id.ali_player_back);
        mTitleView = (TextView) findViewById(R.id.ali_player_title);
        mPlayListView = (ImageButton) findViewById(R.id.ali_player_play_list);
        mCollectionView = (ImageButton) findViewById(R.id.ali_player_collection);
        mDownloadView = (ImageButton) findViewById(R.id.ali_player_download);
        mFullscreenView = (ImageButton) findViewById(R.id.ali_player_fullscreen);
        mSettingView = (ImageButton) findViewById(R.id.ali_player_setting);
        mCustomView1 = (TextView) findViewById(R.id.ali_player_btn_custom1);
        mCustomView2 = (TextView) findViewById(R.id.ali_player_btn_custom2);
    }

    //endregion

    public ImageButton getBackView() {
        return mBackView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageButton getPlayListView() {
        return mPlayListView;
    }

    public ImageButton getCollectionView() {
        return mCollectionView;
    }

    public ImageButton getDownloadView() {
        return mDownloadView;
    }

    public ImageButton getFullscreenView() {
        return mFullscreenView;
    }

    public ImageButton getSettingView() {
        return mSettingView;
    }

    public TextView getCustomView1() {
        return mCustomView1;
    }

    public TextView getCustomView2() {
        return mCustomView2;
    }

    /**
     * Setting text always forces custom button 1 to VISIBLE, and nothing in this class hides it
     * again. A layout without the id makes this call do nothing.
     */
    public void setCustomView1Text(String txt) {
        if (mCustomView1 != null) {
            mCustomView1.setVisibility(View.VISIBLE);
            mCustomView1.setText(txt);
        }
    }

    /**
     * Same rules as setCustomView1Text, applied to the second custom button.
     */
    public void setCustomView2Text(String txt) {
        if (mCustomView2 != null) {
            mCustomView2.setVisibility(View.VISIBLE);
            mCustomView2.setText(txt);
        }
    }

    /**
     * The text is passed through unchanged, including null or empty strings.
     */
    public void setTitle(String title){
        mTitleView.setText(title);
    }

}
