/*
 * Fills a grid of evaluation cells from CheckEntity items. In word mode each cell shows an image
 * whose resource id is the entity's status; otherwise it shows the entity's name. The score is
 * shown as an int below. With init set, a score of 0 is left blank and no score is coloured;
 * otherwise the score is always printed and coloured through Dictionary.getScoreColor100.
 * getLayoutId is the protected hook that chooses the cell layout.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评测结果格子：单词时每格一个音标图片，否则为一项得分（准确度、完整度、流利度...）
 * init 为真时（评测前、学情统计）分数不按分档着色，0 分不显示
 */
public class GridSingleAdapter extends RecyclerView.Adapter<GridSingleAdapter.MyViewHolder> {

    protected Context mContext;
    /**
     * The adapter owns its copy of the data: the constructor and setDatas both copy the caller's
     * list. Later changes to that list appear only after another setDatas call.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private boolean isInit;
    private boolean isWord;

    public GridSingleAdapter(Context context, List<CheckEntity> datas) {
        this.mContext = context;
        this.datas.addAll(datas);
    }

    public void setDatas(List<CheckEntity> list) {
        List<CheckEntity> newList = new ArrayList<>(list);
        datas.clear();
        datas.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * setInit and setWord do not notify, so set them before the data is set or the cells are
     * bound.
     */
    public void setInit(boolean init) {
        isInit = init;
    }

    public void setWord(boolean word) {
        isWord = word;
    }

    protected int getLayoutId() {
        return R.layout.tea_i_single_score;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CheckEntity entity = datas.get(position);
        if (isWord) {
            holder.imv_icon.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.GONE);
            // Here status serves as a drawable resource id. A status of 0 means no image and
            // clears any drawable a recycled cell still shows.
            if (entity.getStatus() != 0) {
                holder.imv_icon.setImageResource(entity.getStatus());
            } else {
                holder.imv_icon.setImageDrawable(null);
            }
        } else {
            holder.imv_icon.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(entity.getName());
        }
        // The cast truncates toward zero; for example, a score of 87.9 shows as 87.
        int score = (int) entity.getScore();
        if (isInit) {
            // 未评测（或统计）时不分档着色，0 分不显示
            holder.tv_score.setText(score > 0 ? String.valueOf(score) : "");
        } else {
            holder.tv_score.setText(String.valueOf(score));
            // When getScoreColor100 returns 0, no colour is applied and the text keeps its current
            // colour.
            int color = Dictionary.getScoreColor100(score);
            if (color != 0) holder.tv_score.setTextColor(ContextCompat.getColor(mContext, color));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imv_icon;
        TextView tv_name;
        TextView tv_score;

        MyViewHolder(View itemView) {
            super(itemView);
            imv_icon = itemView.findViewById(R.id.tea_i_single_icon);
            tv_name = itemView.findViewById(R.id.tea_i_single_name);
            tv_score = itemView.findViewById(R.id.tea_i_single_score);
        }
    }
}
