/*
 * End-of-playback overlay holding close and replay buttons, exposed through getters so the owner
 * can attach actions.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.mireto.R;

public class PlayerEndViewDefault extends PlayerViewBase {

    private ImageButton mCloseView;
    private ImageButton mReplayView;

    public PlayerEndViewDefault(Context context) {
        super(context);
    }

    public PlayerEndViewDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerEndViewDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_endview;
    }

    @Override
    protected void initViews() {
        // A missing id leaves the button null, so a listener later set through its getter would
        // throw.
        mCloseView = (ImageButton)findViewById(R.id.ali_player_endview_close);
        mReplayView = (ImageButton)findViewById(R.id.ali_player_endview_replay);
        // Starts hidden once its buttons are found; its visibility must be changed for it to
        // appear.
        setVisibility(GONE);
    }

    public ImageButton getCloseView() {
        return mCloseView;
    }

    public ImageButton getReplayView() {
        return mReplayView;
    }
}
