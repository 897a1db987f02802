/*
 * Shows the students picked by random roll call as a list of names in a RecyclerView. It reuses
 * the score cell layout with the icon and score views hidden. The list is held by reference;
 * setDatas swaps it and redraws, and a null list shows nothing.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;

import java.util.List;

/**
 * 随机点名结果：被点到的学生名单（横向）
 */
public class StudentHeadAdapter extends RecyclerView.Adapter<StudentHeadAdapter.MyViewHolder> {

    private Context mContext;
    private List<String> datas;

    public StudentHeadAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tea_i_single_score, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tv_name.setText(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        MyViewHolder(View itemView) {
            super(itemView);
            // These views are hidden once, when the holder is created. Binding never shows them
            // again, so recycled holders stay name-only.
            itemView.findViewById(R.id.tea_i_single_icon).setVisibility(View.GONE);
            itemView.findViewById(R.id.tea_i_single_score).setVisibility(View.GONE);
            tv_name = itemView.findViewById(R.id.tea_i_single_name);
        }
    }
}
