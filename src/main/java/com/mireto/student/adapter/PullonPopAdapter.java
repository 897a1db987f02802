package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡：每格一个题号，已答（check）的题号高亮
 */
public class PullonPopAdapter extends BaseAdapter {
    private Context mContext;
    private List<CheckEntity> datas = new ArrayList<>();
    private LayoutInflater inflater;

    public PullonPopAdapter(Context context, List<CheckEntity> datas) {
        mContext = context;
        this.datas.addAll(datas);
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<CheckEntity> datas) {
        // PullOnPop 传入的可能就是自身持有的同一个列表
        List<CheckEntity> temp = new ArrayList<>(datas);
        this.datas.clear();
        this.datas.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_i_pullon_num, viewGroup, false);
            holder.tv_num = (TextView) convertView.findViewById(R.id.stu_i_pullon_num);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        CheckEntity entity = datas.get(i);
        holder.tv_num.setText(entity.getName());
        if (entity.isCheck()) {
            holder.tv_num.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_check_bg));
            holder.tv_num.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            holder.tv_num.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_bg));
            holder.tv_num.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_num;
    }
}
