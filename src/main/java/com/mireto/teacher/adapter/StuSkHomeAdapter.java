/*
 * Renders a menu of named icons in which one item at a time is highlighted as selected. Clicking
 * an item moves the selection and closes the popup menu if it is open. For the "答题" entry, it also
 * asks the owning StuSkActivity to switch to fragment 1. The popup is built once from the activity
 * and exposed through getPop.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.SKMenuPop;

import java.util.ArrayList;
import java.util.List;

public class StuSkHomeAdapter extends RecyclerView.Adapter<StuSkHomeAdapter.MyViewHolder> {
    private Context mContext;
    private List<CheckEntity> mDatas = new ArrayList<CheckEntity>();
    private SKMenuPop pop;
    private List<CheckEntity> data = new ArrayList<CheckEntity>();
    private StuSkActivity act;

    public StuSkHomeAdapter(StuSkActivity act, List<CheckEntity> datas) {
        this.act = act;
        // The application context is used for inflation and drawables, while the activity itself
        // is kept for the popup and for switching fragments.
        this.mContext = act.getApplicationContext();
        mDatas.addAll(datas);
        pop = new SKMenuPop(act);
    }

    public void setDatas(List<CheckEntity> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_shouke_menu, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CheckEntity entity = mDatas.get(position);
        holder.tv_name.setText(entity.getName());
        // The entity's status value is used directly as a drawable resource id.
        holder.imv_photo.setImageResource(entity.getStatus());
        if (entity.isCheck()) {
            holder.ll_add.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_sk_menu_shadow));
        } else {
            holder.ll_add.setBackground(null);
        }
        holder.ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is single: every item is unchecked first, and after the loop, entity
                // again names the clicked row's item.
                for (CheckEntity entity : mDatas) {
                    entity.setCheck(false);
                }
                entity.setCheck(true);
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                setPopItem(entity.getName(), v);
                // A full refresh is needed because the previously selected row must also lose its
                // shadow background.
                notifyDataSetChanged();
            }
        });
    }

    private void setPopItem(String name, View v) {
        data.clear();
        // Only the name "答题" has an action; any other name changes nothing further.
        switch (name) {
            case "答题":
                act.switchFragment(1);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_add;
        ImageView imv_photo;
        TextView tv_name;

        public MyViewHolder(View convertView) {
            super(convertView);
            ll_add = (LinearLayout) convertView.findViewById(R.id.edu_v_grid_add);
            imv_photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
        }
    }
    public SKMenuPop getPop() {
        return pop;
    }

}
