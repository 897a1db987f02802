/*
 * Lists the user's messages, binding each MeMsgBase's title, creation date and content into the
 * shared title-content row layout. Rows are recycled through a ViewHolder kept in the view tag,
 * and the list and inflater come from ListBaseAdapter.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.teacher.entity.MeMsgBase;

import java.util.List;

/**
 * 我的消息列表
 */
public class MeMsgBaseAdapter extends ListBaseAdapter<MeMsgBase> {

    public MeMsgBaseAdapter(Context context, List<MeMsgBase> list) {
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
        MeMsgBase msg = datas.get(position);
        holder.tv_title.setText(msg.getTitle());
        // The creation date string is shown exactly as the model gives it; no formatting is
        // applied here.
        holder.tv_time.setText(msg.getCreateDate());
        holder.tv_content.setText(msg.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
    }
}
