/*
 * Renders an exam preview with one question per row. The question-type heading appears only above
 * the first question of each group. Question text prefers a prebuilt spanned string. For type 1,
 * options come from a preformatted option string or a lettered list built here; for other types,
 * SpannerUtil.dealOptions writes them into the options view.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.examModel.QuePBmodel;

import java.util.List;

/**
 * 试卷预览：每行一道题，每组第一题上方显示题型标题
 */
public class ExamPreviewChildAdapter extends ListBaseAdapter<QuePBmodel> {

    public ExamPreviewChildAdapter(Context context, List<QuePBmodel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tea_i_title_content, parent, false);
            holder.tv_title = convertView.findViewById(R.id.tea_i_title);
            holder.tv_content = convertView.findViewById(R.id.tea_i_content);
            holder.tv_options = convertView.findViewById(R.id.tea_i_options);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuePBmodel model = datas.get(position);
        //每组的第一题显示题型标题
        if (!TextUtils.isEmpty(model.getTitleName()) && model.getPosition() == 1) {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(model.getTitleName());
        } else {
            holder.tv_title.setVisibility(View.GONE);
        }
        // The spanned string is used when present; plain content is the fallback when it is null
        // or empty.
        if (!TextUtils.isEmpty(model.getSpanString())) {
            holder.tv_content.setText(model.getSpanString());
        } else {
            holder.tv_content.setText(model.getContent());
        }
        // The options view is reset to visible on each bind, before the per-type handling below.
        holder.tv_options.setVisibility(View.VISIBLE);
        if (model.getType() == 1) {
            //选择题：有图片/音频的选项已排版好，否则按 A、B、C 列出
            if (!TextUtils.isEmpty(model.getOptionString())) {
                holder.tv_options.setText(model.getOptionString());
            } else {
                holder.tv_options.setText(getOptionText(model.getAnswerItemVoList()));
            }
        } else {
            SpannerUtil.dealOptions(model.getAnswerItemVoList(), holder.tv_options, model.getType());
        }
        return convertView;
    }

    /**
     * Builds one "letter、text" line per option, joined by newlines. For example, three options
     * give "A、x\nB、y\nC、z". A null or empty list gives an empty string.
     */
    private String getOptionText(List<AnswerItem> options) {
        StringBuilder str = new StringBuilder();
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                if (i > 0) str.append("\n");
                str.append((char) ('A' + i)).append("、").append(options.get(i).getItemContent());
            }
        }
        return str.toString();
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_options;
    }
}
