/*
 * Binds comment records to list rows showing author name, time and text. Each row's views are
 * found once and kept in a ViewHolder stored in the view's tag, so a recycled row skips inflating
 * and lookups. The datas list, inflater and context come from ListBaseAdapter.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.student.entity.CommentModel;

import java.util.List;

/**
 * 作业交流留言列表：留言人、时间、内容
 */
public class CommentAdapter extends ListBaseAdapter<CommentModel> {

    public CommentAdapter(Context context, List<CommentModel> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_i_comment, viewGroup, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.stu_i_comment_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.stu_i_comment_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.stu_i_comment_content);
            convertView.setTag(holder);
        }
        // Read back from the tag for both new and recycled views, so one path serves both.
        holder = (ViewHolder) convertView.getTag();

        CommentModel model = datas.get(i);
        // Nulls show as empty text. All three fields are set on every bind, so a recycled row
        // never keeps the previous comment's values.
        holder.tv_name.setText(model.getUserName() == null ? "" : model.getUserName());
        holder.tv_time.setText(model.getCreateDate() == null ? "" : model.getCreateDate());
        holder.tv_content.setText(model.getContent() == null ? "" : model.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
    }
}
