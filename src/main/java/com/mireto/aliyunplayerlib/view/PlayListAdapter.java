/*
 * Backs a RecyclerView with one code-built TextView per title, and marks the row at mCurIndex with
 * selected state and a distinct text colour. setCurIndex redraws every row so the mark moves.
 */
package com.mireto.aliyunplayerlib.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Play list rows: one title per row, the current one highlighted.
 */
public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.Holder> {

    private List<String> mTitles = new ArrayList<>();
    /**
     * -1 matches no position, so no row is highlighted until setCurIndex is called.
     */
    private int mCurIndex = -1;

    public PlayListAdapter(List<String> titles) {
        if (titles != null) {
            // The caller's list is kept, not copied. A null list leaves the empty default, so
            // getItemCount returns 0.
            mTitles = titles;
        }
    }

    public void setCurIndex(int curIndex) {
        mCurIndex = curIndex;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        // 12dp converted to pixels for this screen; at density 2 this is 24px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(mTitles.get(position));
        holder.title.setSelected(position == mCurIndex);
        // Both branches set a colour, so a recycled row that was current before is reset to white.
        holder.title.setTextColor(position == mCurIndex ? Color.parseColor("#1E88E5") : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
