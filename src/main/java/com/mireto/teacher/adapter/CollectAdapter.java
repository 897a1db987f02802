/*
 * Lists the collection categories in a RecyclerView, each row showing a category name and its
 * count followed by ">". Tapping a row stores that category's type and name on the owning
 * MeCommonActivity, then asks the activity to switch to fragment 14. The two setters always run
 * before the switch.
 */
package com.mireto.teacher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.entity.CollectParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：按类别列出，点击进入该类别的收藏列表
 */
public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.MyViewHolder> {

    private MeCommonActivity act;
    private List<CollectParent> datas = new ArrayList<>();

    public CollectAdapter(MeCommonActivity act) {
        this.act = act;
    }

    /**
     * The incoming list is copied before clear(), so passing this adapter's own list does not wipe
     * the data. A null list throws at the copy.
     */
    public void setDatas(List<CollectParent> list) {
        List<CollectParent> newList = new ArrayList<>(list);
        datas.clear();
        datas.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.tea_i_text_check, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The entity is final so the listener created on each bind captures this row's item.
        // Rebinding a recycled holder replaces the listener it had before.
        final CollectParent parent = datas.get(position);
        holder.tv_name.setText(parent.getTypeName());
        holder.tv_count.setText(parent.getCount() + ">");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.setType(parent.getType());
                act.setTypeName(parent.getTypeName());
                act.switchFragment(14);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_count;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tea_i_text);
            tv_count = itemView.findViewById(R.id.tea_i_text_right);
        }
    }
}
