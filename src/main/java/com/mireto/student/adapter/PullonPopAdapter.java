/*
 * Binds CheckEntity items to grid cells, each showing the item's name and styled by isCheck. Cells
 * are recycled through a ViewHolder kept in the view's tag, so the style must be fully reset on
 * each bind.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 答题卡：每格一个题号，已答（check）的题号高亮
 */
public class PullonPopAdapter extends ListBaseAdapter<CheckEntity> {

    public PullonPopAdapter(Context context, List<CheckEntity> datas) {
        super(context, datas);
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
        // Both branches set background and text color together. A recycled cell keeps the last
        // style it was given, so setting only one would leave a checked look on an unchecked item,
        // or the reverse.
        if (entity.isCheck()) {
            // View.setBackground needs API level 16 or higher.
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
