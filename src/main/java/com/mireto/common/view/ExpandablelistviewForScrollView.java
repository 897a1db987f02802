/*
 * Replaces the height spec in onMeasure so the list measures all its group and child rows and can
 * sit inside a scrolling parent, while the width spec passes through unchanged.
 */
package com.mireto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可放在 ScrollView 中的 ExpandableListView：高度展开显示全部内容
 */
public class ExpandablelistviewForScrollView extends ExpandableListView {

    public ExpandablelistviewForScrollView(Context context) {
        super(context);
    }

    public ExpandablelistviewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandablelistviewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because a MeasureSpec's top two bits hold the mode;
        // AT_MOST lets the list take as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
