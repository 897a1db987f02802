/*
 * Shows the classroom menu as a grid of entries, each with a name and icon, and puts a shadow
 * behind the selected entry. A tap makes that entry the only selected one, closes the shared
 * SKMenuPop if it is open, and dispatches on the entry name. Three names call ShoukeActivity
 * directly. One name fills the popup with five tool entries and shows it below the tapped view.
 * getPop gives the activity access to that single popup.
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
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.SKMenuPop;

import java.util.ArrayList;
import java.util.List;

public class ShouHomeAdapter extends RecyclerView.Adapter<ShouHomeAdapter.MyViewHolder> {

    private List<CheckEntity> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * One popup is built in the constructor and reused for every tap.
     */
    private SKMenuPop pop;
    private ShoukeActivity act;
    /**
     * Scratch list for the popup entries, cleared at the start of every setPopItem and then passed
     * to pop.setDatas.
     */
    private List<CheckEntity> data = new ArrayList<>();

    public ShouHomeAdapter(ShoukeActivity act, List<CheckEntity> initDatas) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        // Initial entries are copied in, so the grid has items without a setDatas call.
        this.mDatas.addAll(initDatas);
        this.pop = new SKMenuPop(act);
    }

    public void setDatas(List<CheckEntity> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(mContext).inflate(
                R.layout.edu_i_shouke_menu, parent, false);
        MyViewHolder myHolder = new MyViewHolder(holder);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CheckEntity entity = mDatas.get(position);
        holder.tv_name.setText(entity.getName());
        // getStatus is used as a drawable resource id, so entries must carry a valid id there.
        holder.imv_photo.setImageResource(entity.getStatus());
        boolean check = entity.isCheck();
        if (check) {
            holder.ll_add.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_sk_menu_shadow));
        } else {
            // A null background removes the shadow that a recycled view might still carry.
            holder.ll_add.setBackground(null);
        }
        holder.ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CheckEntity mEntity : mDatas) {
                    mEntity.setCheck(false);
                }
                entity.setCheck(true);
                // Closes any popup from an earlier tap; only the tools entry opens it again.
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Dispatch happens before the redraw, so the activity reacts before the highlight
                // moves.
                setPopItem(entity.getName(), v);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置弹出布局中内容
     */
    private void setPopItem(String str, View v) {
        data.clear();
        // Needs an exact label match; any other name only moves the selection highlight.
        switch (str) {
            case "课堂":
                act.setChangeBookDismiss();
                break;
            case "课堂作业":
                act.switchFragment(2);
                break;
            case "随堂反馈":
                act.switchFragment(1);
                break;
            case "教学辅助":
                //加号布局显示的数据
                data.add(new CheckEntity("点赞", R.mipmap.edu_thumbs_up));
                data.add(new CheckEntity("随机选人", R.mipmap.edu_random));
                data.add(new CheckEntity("顺计时", R.mipmap.edu_wiseclock));
                data.add(new CheckEntity("倒计时", R.mipmap.edu_lessclock));
                data.add(new CheckEntity("上传", R.mipmap.edu_sk_file));
                pop.setDatas(data);
                // The popup is anchored directly below the tapped entry's view.
                pop.showAsDropDown(v);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public SKMenuPop getPop() {
        return pop;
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

}
