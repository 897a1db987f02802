/*
 * One-time gesture guide overlay for the small layout. Tapping the start label writes the
 * first-run flag as false and hides the overlay, so later getIsFirstTime calls return false.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.aliyunplayerlib.utils.SharedPreferencesConfigUtil;

public class PlayerGestureGuideViewSmall extends PlayerViewBase {

    private TextView mStartView;

    public PlayerGestureGuideViewSmall(Context context) {
        super(context);
    }

    public PlayerGestureGuideViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerGestureGuideViewSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.layout_ali_player_gesture_guide_small;
    }

    @Override
    protected void initViews() {
        mStartView = (TextView)findViewById(R.id.ali_player_gesture_guide_start);
        mStartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing false makes every later getIsFirstTime call return false, across
                // restarts as well.
                SharedPreferencesConfigUtil.setIsFirstTime(getContext(),false);
                // The outer instance is named because a plain this here is the anonymous listener.
                PlayerGestureGuideViewSmall.this.setVisibility(GONE);
            }
        });
    }
}
