/*
 * Bottom control bar for the default player layout. It looks up its play/pause, previous, next and
 * full-screen buttons, its seek bar and its current and duration labels once. Getters then hand
 * these out so the owning player can attach listeners and update progress. Unlike the mini and
 * small bars, it also keeps a full-screen button.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mireto.R;

public class PlayerBottomViewDefault extends PlayerViewBase {

    private ImageButton mPlayPauseView;
    private ImageButton mPrevView;
    private ImageButton mNextView;
    private ImageButton mFullView;
    private SeekBar mSeekBarView;
    private TextView mCurrentView;
    private TextView mDurationView;

    public PlayerBottomViewDefault(Context context) {
        super(context);
    }

    public PlayerBottomViewDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBottomViewDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_bottom;
    }

    @Override
    protected void initViews() {
        // These lookups only find children once the layout is inflated into this view. A missing
        // id leaves the field null, and a widget of another type throws ClassCastException at the
        // cast.
        mPlayPauseView = (ImageButton)findViewById(R.id.ali_player_play_pause);
        mPrevView = (ImageButton)findViewById(R.id.ali_player_prev);
        mNextView = (ImageButton)findViewById(R.id.ali_player_next);
        mFullView = (ImageButton)findViewById(R.id.ali_player_full);
        mSeekBarView = (SeekBar)findViewById(R.id.ali_player_seekbar);
        mCurrentView = (TextView)findViewById(R.id.ali_player_progress_current_text);
        mDurationView = (TextView)findViewById(R.id.ali_player_progress_duration_text);
    }

    public ImageButton getmFullView() {
        return mFullView;
    }

    /**
     * Only replaces the stored reference; the button already placed in the layout stays where it
     * is.
     */
    public void setmFullView(ImageButton mFullView) {
        this.mFullView = mFullView;
    }

    /**
     * Selector drawable ids for the play/pause button's two looks, which a caller can set as its
     * background.
     */
    public int getPlayBgSelectorId(){
        return R.drawable.player_btn_play_selector;
    }

    public int getPauseBgSelectorId(){
        return R.drawable.player_btn_pause_selector;
    }

    public ImageButton getPlayPauseView() {
        return mPlayPauseView;
    }

    public ImageButton getPrevView() {
        return mPrevView;
    }

    public ImageButton getNextView() {
        return mNextView;
    }

    public SeekBar getSeekBarView() {
        return mSeekBarView;
    }

    public TextView getCurrentView() {
        return mCurrentView;
    }

    public TextView getDurationView() {
        return mDurationView;
    }
}
