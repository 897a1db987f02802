/*
 * Lists homework questions with a numbered type heading, the question content, the number of
 * students who answered and the number who answered correctly. A tap on the row, or on the content
 * when the touch did not land on a clickable span, reports the row position to the optional
 * TextCallBackListener set by setCallBack. The adapter keeps its own copy of the rows, replaced as
 * a whole by setDatas.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionModel;

import java.util.ArrayList;
import java.util.List;

public class QuestionGeneralAdapter extends BaseAdapter {

    private Context mContext;

    private List<HWQuestionModel> data = new ArrayList<>();

    private LayoutInflater inflater;
    private TextCallBackListener callBack;

    public QuestionGeneralAdapter(Context ctx, List<HWQuestionModel> list) {
        this.mContext = ctx;
        this.data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<HWQuestionModel> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a new row; for every row the holder is then
        // read back from the tag, so new and recycled rows are bound the same way.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_question_general, null);
            holder.linearLayout = (LinearLayout) convertView;
            holder.image = (ImageView) convertView.findViewById(R.id.edu_f_question_img);
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_f_question_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_f_question_content);
            holder.tv_total = (TextView) convertView.findViewById(R.id.edu_f_question_total);
            holder.tv_correct = (TextView) convertView.findViewById(R.id.edu_f_question_correct);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        HWQuestionModel entity = data.get(position);
        // Numbering is position plus one, e.g. position 0 with type name "Choice" gives
        // "1、Choice"; an empty type name clears the text, so a recycled row loses its old heading.
        if (!TextUtils.isEmpty(entity.getTypeName())) {
            holder.tv_type.setText(String.valueOf(position + 1) + "、" + entity.getTypeName());
        } else {
            holder.tv_type.setText("");
        }
        // Pre-built spanned content is shown when present; otherwise the plain content string is
        // set through SpaceUtil.
        if (!TextUtils.isEmpty(entity.getSpanString())) {
            holder.tv_content.setText(entity.getSpanString());
        } else {
            SpaceUtil.initText(holder.tv_content, entity.getContent());
        }
        holder.tv_content.setClickable(true);
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
        // Without stats both counts show 0, so a recycled row never keeps another question's
        // numbers.
        if (entity.getStats() != null) {
            holder.tv_total.setText("" + entity.getStats().getCommittedQaTotalCount());
            holder.tv_correct.setText("" + entity.getStats().getCommittedQaRightCount());
        } else {
            holder.tv_total.setText("0");
            holder.tv_correct.setText("0");
        }
        // The icon is reset to the empty image on every bind, and the new click listener replaces
        // any listener left from an earlier bind.
        holder.image.setImageResource(R.mipmap.edu_love_empty);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // The position is captured when the row is bound, so the callback gets the
                    // index into this adapter's list as it was at that bind.
                    callBack.onSuccess(position);
                }
            }
        });
        // The null check guards the cast. When a ClickableMovementMethod is in place and the touch
        // hit a clickable span, its flag is true and the row callback is skipped, so a span tap
        // does not also open the question.
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.tv_content.getMovementMethod() != null) {
                    boolean flag = ((ClickableMovementMethod) holder.tv_content.getMovementMethod()).isFlag();
                    if (!flag) {
                        if (callBack != null)
                            callBack.onSuccess(position);
                    }
                } else {
                    if (callBack != null)
                        callBack.onSuccess(position);
                }
            }
        });
        return convertView;
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        ImageView image;
        TextView tv_type;
        TextView tv_content;
        TextView tv_total;//共做
        TextView tv_correct;//正确
    }

}
