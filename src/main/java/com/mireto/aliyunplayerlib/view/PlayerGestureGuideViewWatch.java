/*
 * Shows a gesture guide overlay with a start button. Tapping the button stores false through
 * SharedPreferencesConfigUtil.setIsFirstTime and then hides the overlay. getLayoutXml names the
 * layout, and initViews finds the button in that layout and wires the tap handler.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.aliyunplayerlib.utils.SharedPreferencesConfigUtil;

public class PlayerGestureGuideViewWatch extends PlayerViewBase {

    private TextView mStartView;

    public PlayerGestureGuideViewWatch(Context context)
    {
        super(context);
    }

    public PlayerGestureGuideViewWatch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerGestureGuideViewWatch(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_gesture_guide_watch;
    }

    @Override
    protected void initViews()
    {
        // The button must exist in the layout from getLayoutXml; if this lookup returns null, the
        // next line throws NullPointerException.
        mStartView = (TextView)findViewById(R.id.ali_player_gesture_guide_start);
        mStartView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is stored before the view hides itself, and GONE also frees the space
                // the guide took in its parent.
                SharedPreferencesConfigUtil.setIsFirstTime(getContext(), false);
                setVisibility(GONE);
            }
        });
    }
}
