/*
 * Lists homework rankings. Each row shows the rank and student name, then either "未交" or the
 * correct count and time used with the end date. The rank is position + 1, so the order of the
 * list the caller supplies is the ranking.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.teacher.entity.RankModel;

import java.util.List;

/**
 * 作业排名：名次、姓名、答对题数与用时；未提交的显示“未交”
 */
public class RankGeneralAdapter extends ListBaseAdapter<RankModel> {

    public RankGeneralAdapter(Context context, List<RankModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tea_i_title_content, parent, false);
            holder.tv_title = convertView.findViewById(R.id.tea_i_title);
            holder.tv_time = convertView.findViewById(R.id.tea_i_time);
            holder.tv_content = convertView.findViewById(R.id.tea_i_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankModel model = datas.get(position);
        // A missing user gives an empty name after the rank; for example, the third row shows "3
        // ".
        String name = model.getUser() != null ? model.getUser().getName() : "";
        holder.tv_title.setText((position + 1) + "  " + name);
        // A status below 2 counts as not submitted. The time field is cleared so a recycled row
        // does not show an earlier date.
        if (model.getStatus() < 2) {
            holder.tv_content.setText("未交");
            holder.tv_time.setText("");
        } else {
            // Seconds are split by integer division; for example, 125 seconds shows "用时2分5秒".
            holder.tv_content.setText("答对" + model.getRightCount() + "题  用时" + model.getTimeSeconds() / 60 + "分" + model.getTimeSeconds() % 60 + "秒");
            holder.tv_time.setText(model.getEndDate());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
    }
}
