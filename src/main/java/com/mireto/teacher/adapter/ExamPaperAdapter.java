/*
 * Lists exam questions, one row per ExamQuestionEntity. Each row shows the question text and, when
 * the entity carries stats, a line with two counts. The question text prefers the spanned form and
 * is made clickable through ClickableMovementMethod so spans in it can react to taps. The adapter
 * copies the entities into its own list on construction and replaces them in setDatas, which
 * triggers a redraw.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.entity.ExamQuestionEntity;

import java.util.ArrayList;
import java.util.List;

public class ExamPaperAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExamQuestionEntity> data = new ArrayList<>();
    private LayoutInflater inflater;
    private int index = 1;

    public ExamPaperAdapter(Context ctx, List<ExamQuestionEntity> list) {
        this.mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<ExamQuestionEntity> list) {
        data.clear();
        data.addAll(list);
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_exam_paper, null);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_f_exam_pre_content);
            holder.tv_solution = (TextView) convertView.findViewById(R.id.edu_f_exam_pre_solution);
            holder.tv_num = (TextView) convertView.findViewById(R.id.edu_f_exam_pre_num);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        ExamQuestionEntity entity = data.get(position);
        // Spanned text wins over plain content. If both are empty, the text is cleared.
        if (!TextUtils.isEmpty(entity.getSpanString())) {
            holder.tv_content.setText(entity.getSpanString());
        } else {
            SpaceUtil.initText(holder.tv_content, entity.getContent());
        }
        // Clickable plus the movement method let click spans inside the content receive taps. Both
        // are set on every bind, whichever text source was used.
        holder.tv_content.setClickable(true);
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
        // With stats present, the line holds the committed wrong count and then the uncommitted
        // count; for counts 3 and 1 it reads the first label, 3, two spaces, the second label, 1.
        // Without stats the line is hidden, so a recycled row shows no stale counts.
        if (entity.getStats() != null) {
            holder.tv_num.setVisibility(View.VISIBLE);
            String string = "错误次数：" + entity.getStats().getCommittedQaWrongCount()
                    + "  未交次数：" + entity.getStats().getUncommittedCount();
            holder.tv_num.setText(string);
        } else {
            holder.tv_num.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_content;
        TextView tv_solution;
        TextView tv_num;
    }
}
