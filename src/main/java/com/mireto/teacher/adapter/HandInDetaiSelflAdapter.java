/*
 * Lists each student's submission of one homework as a row with the name, the end date and a
 * status that shows the score once the work is handed in. Rows are inflated once and reused
 * through a ViewHolder kept in the view tag. The data is an internal copy that setDatas replaces.
 * Tapping a row passes its RankModel to the TextCallBackListener given to the constructor.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.RankModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作业提交详情列表
 */
public class HandInDetaiSelflAdapter extends BaseAdapter {
    private List<RankModel> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * May be null; clicks are then ignored.
     */
    TextCallBackListener listener;

    public HandInDetaiSelflAdapter(Context ctx, List<RankModel> list, TextCallBackListener listener){
        this.mContext = ctx;
        this.data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_hand_in_detail_self, null);

            holder.tvtime = (TextView) convertView.findViewById(R.id.edu_i_member_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_member_name);
            holder.bt_statu = (TextView) convertView.findViewById(R.id.edu_i_bt_status);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final RankModel entity = data.get(position);
        // The name goes through SpaceUtil.initText; entity.getUser() is dereferenced, so every
        // RankModel needs a user.
        SpaceUtil.initText(holder.tv_name, entity.getUser().getName());

        // A null or empty end date shows "暂无".
        if(!TextUtils.isEmpty(entity.getEndDate())){
            holder.tvtime.setText("" + entity.getEndDate());
        }else {
            holder.tvtime.setText("暂无");
        }

        // Status 2 or above counts as handed in. For example, status 2 with 85 points shows "85"
        // and with 0 points shows "已交", both in the hint color. Status 0 or 1 shows "未交" in pink.
        if(entity.getStatus()>=2){

            if(entity.getTotalPoints() != 0){
                holder.bt_statu.setText(""+entity.getTotalPoints());
            }else {
                holder.bt_statu.setText("已交");
            }
            holder.bt_statu.setTextColor(ContextCompat.
                    getColor(mContext, R.color.fontHind));
        }else {
            holder.bt_statu.setText("未交");
            holder.bt_statu.setTextColor(ContextCompat.
                    getColor(mContext, R.color.subPink));
        }

        // The listener is set again on every bind, so a recycled row reports the entity it now
        // shows, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSuccess(entity);
                }
            }
        });
        return convertView;
    }
    class ViewHolder{
        TextView tvtime;
        TextView tv_name;
        TextView bt_statu;
    }
}
