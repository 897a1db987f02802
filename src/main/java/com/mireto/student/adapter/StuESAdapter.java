/*
 * Shows StuQueItem questions as numbered list rows. Each row pairs the question text with either
 * an edit/submit icon or a right/wrong result mark, chosen by an integer status from setStatus.
 * Below 2 the answer-state icon is shown; at 2 or above the graded result is shown instead. Items
 * are kept in an owned copy replaced by setDatas. Taps on the row or its content text go to the
 * optional TextCallBackListener as the row position; a content tap is reported only when the
 * ClickableMovementMethod flag is not set.
 */
package com.mireto.student.adapter;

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
import com.mireto.student.entity.StuQueItem;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class StuESAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owned copy of the items, filled by the constructor and replaced by setDatas.
     */
    private List<StuQueItem> data = new ArrayList<>();
    private TextCallBackListener callback;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so until setStatus is called every row takes the below-2 branch and shows the
     * answer-state icon.
     */
    private int status;

    public StuESAdapter(Context ctx, List<StuQueItem> list) {
        this.mContext = ctx;
        data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
    }


    /**
     * Clears and refills the copy, then notifies so rows are rebound.
     */
    public void setDatas(List<StuQueItem> list) {
        data.clear();
        data.addAll(list);
        this.notifyDataSetChanged();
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
        // Row ids are positions, not item identities.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the shared layout and cache their views in a holder tag. Recycled rows
        // reuse it, so every field below is rebound on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_stu_as_situation, null);
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_student_answer_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_student_answer_content);
            holder.tv_title = (TextView) convertView.findViewById(R.id.edu_i_student_answer_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.edu_i_student_answer_time);
            holder.image = (ImageView) convertView.findViewById(R.id.edu_i_student_answer_image);
            holder.result = (ImageView) convertView.findViewById(R.id.edu_i_stu_img_result);
            holder.tv_good = (TextView) convertView.findViewById(R.id.edu_i_student_answer_good);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        StuQueItem entity = data.get(position);

        if (!TextUtils.isEmpty(entity.getType_name())) {
            // Uses underscore-named getters; for example, the first row with type name X reads
            // "1.X".
            holder.tv_type.setText(String.valueOf(position + 1) + "." + entity.getType_name());
        } else {
            holder.tv_type.setText("");
        }

        if (!TextUtils.isEmpty(entity.getSpanString())) {//分段类　
            holder.tv_content.setText(entity.getSpanString());
        } else if (!TextUtils.isEmpty(entity.getQuestion_content())) {//非分段类
            holder.tv_content.setText(entity.getQuestion_content());
        } else {
            holder.tv_content.setText("");
        }

        //内容可点击，ClickableSpan由ClickableMovementMethod处理
        holder.tv_content.setClickable(true);
        // Set each time so the cast in the content listener always succeeds.
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());

        // The two branches cover every int, so exactly one runs on each bind. For example, status
        // 1 shows the icon and hides the result; status 2 hides the icon and shows the result.
        if (status < 2) {
            holder.image.setVisibility(View.VISIBLE);
            holder.result.setVisibility(View.GONE);

            // Any non-zero answer status counts as submitted.
            if (entity.getAnswerStatus() != 0) {
                holder.image.setImageResource(R.mipmap.edu_submit);
            } else {
                holder.image.setImageResource(R.mipmap.edu_edit);
            }
        } else if (status >= 2) {
            holder.image.setVisibility(View.GONE);
            holder.result.setVisibility(View.VISIBLE);

            // Only answer status 3 gets the green tick; every other value, including 0, gets the
            // wrong mark.
            if (entity.getAnswerStatus() == 3) {//回答正确
                holder.result.setImageResource(R.mipmap.edu_green_right);
            } else {
                holder.result.setImageResource(R.mipmap.edu_wrong);
            }
        }

        /**
         *  item的点击，和ClickableSpan的点击事件的分清处理
         */
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onSuccess(position);
                }
            }
        });
        // Final copy for the anonymous listener; listeners are replaced on each bind with this
        // bind's position.
        final ViewHolder finalHolder = holder;
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = ((ClickableMovementMethod) finalHolder.tv_content.getMovementMethod()).isFlag();
                // The row callback is skipped while isFlag() is true, so a flagged tap on the text
                // does not also open the row.
                if (!flag && callback != null) {
                    callback.onSuccess(position);
                }
            }
        });
        return convertView;
    }


    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    /**
     * Does not notify; takes effect on the next rebind, such as setDatas.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    class ViewHolder {
        public TextView tv_type;
        public TextView tv_content;
        public TextView tv_title;
        public TextView tv_time;
        public ImageView image;
        public TextView tv_good;
        public ImageView result;
        public LinearLayout linearLayout;
    }
}
