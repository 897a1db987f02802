/*
 * Small variant of the play list panel, built from its own layout. It exposes a RecyclerView that
 * callers must give an adapter and layout manager, and it stays hidden until shown from outside.
 */
package com.mireto.aliyunplayerlib.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.mireto.R;

public class PlayerPlayListViewSmall extends PlayerViewBase {

    private RecyclerView mRecyclerView;

    public PlayerPlayListViewSmall(Context context)
    {
        super(context);
    }

    public PlayerPlayListViewSmall(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerPlayListViewSmall(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutXml()
    {
        return R.layout.layout_ali_player_play_list_small;
    }

    @Override
    protected void initViews()
    {
        mRecyclerView = (RecyclerView)findViewById(R.id.ali_player_play_list_recycler_view);
        // Starts GONE, so it takes no space in the player until a caller reveals it.
        setVisibility(GONE);
    }

    /**
     * The caller owns all list setup; this class holds only the reference found in initViews.
     */
    public RecyclerView getRecyclerView()
    {
        return mRecyclerView;
    }
}
