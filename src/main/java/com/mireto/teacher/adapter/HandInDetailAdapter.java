/*
 * Shows a read-only list of students for one homework, each with a default photo, the name and
 * whether the work is handed in. Rows are inflated once and reused through a ViewHolder kept in
 * the view tag. setDatas swaps the internal copy of the list and redraws.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.entity.RankModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看作业提交详情列表
 */
public class HandInDetailAdapter extends BaseAdapter {
    private List<RankModel> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public HandInDetailAdapter(Context ctx, List<RankModel> list){
        this.mContext = ctx;
        this.data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
    }
    public void setDatas(List<RankModel> list){
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_hand_in_detail, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_member_name);
            holder.bt_statu = (TextView) convertView.findViewById(R.id.edu_i_bt_status);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // entity.getUser() is dereferenced, so every RankModel in the list needs a user.
        RankModel entity = data.get(position);
        SpaceUtil.initText(holder.tv_name, entity.getUser().getName());
        // Every row gets the same default photo; no per-student image is loaded.
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.edu_photo));
        // Status 2 or higher reads "已交" in the hint color and anything lower reads "未交" in pink;
        // unlike the self view, no score is shown.
        if(entity.getStatus()>=2){
            holder.bt_statu.setText("已交");
            holder.bt_statu.setTextColor(ContextCompat.
                    getColor(mContext, R.color.fontHind));
        }else {
            holder.bt_statu.setText("未交");
            holder.bt_statu.setTextColor(ContextCompat.
                    getColor(mContext, R.color.subPink));
        }
        return convertView;
    }
    class ViewHolder{
        ImageView photo;
        TextView tv_name;
        TextView bt_statu;
    }
}
