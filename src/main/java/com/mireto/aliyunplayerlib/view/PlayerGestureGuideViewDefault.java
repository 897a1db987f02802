/*
 * One-time gesture guide overlay for the default layout. Tapping its start label stores in
 * preferences that the first run is over and hides the overlay, so later getIsFirstTime calls
 * return false.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.aliyunplayerlib.utils.SharedPreferencesConfigUtil;

public class PlayerGestureGuideViewDefault extends PlayerViewBase {

    private TextView mStartView;

    public PlayerGestureGuideViewDefault(Context context) {
        super(context);
    }

    public PlayerGestureGuideViewDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerGestureGuideViewDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_gesture_guide;
    }

    @Override
    protected void initViews() {
        mStartView = (TextView)findViewById(R.id.ali_player_gesture_guide_start);
        mStartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persisting false here means a later getIsFirstTime call returns false, even
                // after the app restarts.
                SharedPreferencesConfigUtil.setIsFirstTime(getContext(),false);
                // Uses the outer instance, since a bare this would refer to the click listener.
                PlayerGestureGuideViewDefault.this.setVisibility(GONE);
            }
        });
    }
}
