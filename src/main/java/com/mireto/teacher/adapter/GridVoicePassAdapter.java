/*
 * Shows voice evaluation levels in a grid. Each cell shows the level's sort number. A locked level
 * also shows a lock icon, a grey number and no stars; an unlocked level shows one "★" per star and
 * a dark number. Tapping any cell, locked or not, passes its VoicePass to the
 * TextCallBackListener, so the listener decides how a locked level reacts.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.VoicePass;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音测评关卡格子：关卡序号、星级，未解锁的关卡显示锁
 */
public class GridVoicePassAdapter extends RecyclerView.Adapter<GridVoicePassAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Owned copy of the data; the constructor and setDatas both copy the caller's list.
     */
    private List<VoicePass> datas = new ArrayList<>();
    private TextCallBackListener callback;

    public GridVoicePassAdapter(Context context, List<VoicePass> datas) {
        this.mContext = context;
        this.datas.addAll(datas);
    }

    public void setDatas(List<VoicePass> list) {
        List<VoicePass> newList = new ArrayList<>(list);
        datas.clear();
        datas.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * A null callback is allowed, and taps are then ignored.
     */
    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tea_i_single_score, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final VoicePass pass = datas.get(position);
        holder.tv_sort.setText(String.valueOf(pass.getSort()));
        if (pass.isIfLocked()) {
            holder.imv_lock.setVisibility(View.VISIBLE);
            holder.imv_lock.setImageResource(android.R.drawable.ic_lock_lock);
            holder.tv_star.setText("");
            holder.tv_sort.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.imv_lock.setVisibility(View.GONE);
            // One character is added per star; for example, getStar() of 3 gives "★★★", and 0 or a
            // negative count gives empty text.
            StringBuilder stars = new StringBuilder();
            for (int i = 0; i < pass.getStar(); i++) {
                stars.append("★");
            }
            holder.tv_star.setText(stars.toString());
            holder.tv_sort.setTextColor(Color.parseColor("#333333"));
        }
        // A new listener is made on each bind to capture this row's pass, replacing the one a
        // recycled holder carried.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess(pass);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imv_lock;
        TextView tv_sort;
        TextView tv_star;

        MyViewHolder(View itemView) {
            super(itemView);
            imv_lock = itemView.findViewById(R.id.tea_i_single_icon);
            tv_sort = itemView.findViewById(R.id.tea_i_single_name);
            tv_star = itemView.findViewById(R.id.tea_i_single_score);
        }
    }
}
