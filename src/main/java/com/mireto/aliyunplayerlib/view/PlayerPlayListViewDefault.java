/*
 * Play list panel that hosts a RecyclerView and starts hidden. It sets neither an adapter nor a
 * layout manager, so callers must configure the list returned by getRecyclerView and toggle the
 * panel's visibility themselves.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.mireto.R;

public class PlayerPlayListViewDefault extends PlayerViewBase {

    private RecyclerView mRecyclerView;

    public PlayerPlayListViewDefault(Context context)
    {
        super(context);
    }

    public PlayerPlayListViewDefault(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerPlayListViewDefault(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_play_list;
    }

    @Override
    protected void initViews()
    {
        mRecyclerView = (RecyclerView)findViewById(R.id.ali_player_play_list_recycler_view);
        // Hidden right after binding, so the panel appears only when a caller makes it visible.
        setVisibility(GONE);
    }

    /**
     * Returns null if initViews has not run or if the layout lacks the recycler id.
     */
    public RecyclerView getRecyclerView()
    {
        return mRecyclerView;
    }
}
