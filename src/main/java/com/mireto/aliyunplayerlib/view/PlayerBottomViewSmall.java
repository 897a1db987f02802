/*
 * Bottom control bar built from the small layout. It finds the play/pause, previous and next
 * buttons, the seek bar and the current and duration labels once, then lends them out through
 * getters so the owning player can attach listeners and show progress. Like the mini bar, it has
 * no full-screen button.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mireto.R;

public class PlayerBottomViewSmall extends PlayerViewBase {

    private ImageButton mPlayPauseView;
    private ImageButton mPrevView;
    private ImageButton mNextView;
    private SeekBar mSeekBarView;
    private TextView mCurrentView;
    private TextView mDurationView;

    public PlayerBottomViewSmall(Context context) {
        super(context);
    }

    public PlayerBottomViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBottomViewSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        // Chooses the small layout; the ids used in initViews must be present in it.
        return R.layout.layout_ali_player_bottom_small;
    }

    @Override
    protected void initViews() {
        // Depends on the layout already being inflated here. An absent id leaves a null field, and
        // another widget type under that id throws ClassCastException.
        mPlayPauseView = (ImageButton)findViewById(R.id.ali_player_play_pause);
        mPrevView = (ImageButton)findViewById(R.id.ali_player_prev);
        mNextView = (ImageButton)findViewById(R.id.ali_player_next);
        mSeekBarView = (SeekBar)findViewById(R.id.ali_player_seekbar);
        mCurrentView = (TextView)findViewById(R.id.ali_player_progress_current_text);
        mDurationView = (TextView)findViewById(R.id.ali_player_progress_duration_text);
    }

    /**
     * Identical drawables to the default and mini bars.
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
