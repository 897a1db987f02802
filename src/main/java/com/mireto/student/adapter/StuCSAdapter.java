/*
 * Binds HWQuestionModel items into numbered list rows with the question text and either an
 * answer-state icon or a right/wrong result mark. Which of the two is shown depends on the status
 * string given through setStatus: "not_commit" shows the icon, "committed" shows the result. The
 * list is an owned copy replaced by setDatas. Taps on the row or on its content text are reported
 * to the optional callback as the row position; a content tap is reported only when the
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
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionModel;

import java.util.ArrayList;
import java.util.List;

public class StuCSAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owned copy of the caller's items; it changes only through setDatas.
     */
    private List<HWQuestionModel> data = new ArrayList<>();
    private TextCallBackListener callback;
    private LayoutInflater inflater;
    /**
     * Compared against "not_commit" and "committed"; it stays null until setStatus is called.
     */
    private String status;

    public StuCSAdapter(Context ctx, List<HWQuestionModel> list) {
        this.mContext = ctx;
        data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
    }


    /**
     * Replaces all items and notifies, so visible rows are rebound with the current status as
     * well.
     */
    public void setDatas(List<HWQuestionModel> list) {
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
        // Position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row looks up its views, including the result image this variant
        // uses. Recycled rows take their holder from the tag and have every field rebound below.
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
        HWQuestionModel entity = data.get(position);

        if (!TextUtils.isEmpty(entity.getTypeName())) {
            // Example: the third row with type name X reads "3.X". An empty name clears the label.
            holder.tv_type.setText(String.valueOf(position + 1) + "." + entity.getTypeName());
        } else {
            holder.tv_type.setText("");
        }

        if (!TextUtils.isEmpty(entity.getSpanString())) {//分段类　
            holder.tv_content.setText(entity.getSpanString());
        } else if (!TextUtils.isEmpty(entity.getContent())) {//非分段类
            holder.tv_content.setText(entity.getContent());
        } else {
            holder.tv_content.setText("");
        }

        //内容可点击，ClickableSpan由ClickableMovementMethod处理
        holder.tv_content.setClickable(true);
        // Installed on each bind so the cast in the content click listener always holds.
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());

        // Sets the base icon from the answer id; in the "not_commit" state it is overwritten below
        // by the answer status.
        if (entity.getaId() != null) {
            holder.image.setImageResource(R.mipmap.edu_submit);
        } else {
            holder.image.setImageResource(R.mipmap.edu_edit);
        }

        // Before commit, the edit/submit icon is shown and the result mark hidden. Any non-zero
        // answer status picks the submitted icon.
        if (TextUtils.equals(status, "not_commit")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.result.setVisibility(View.GONE);

            if (entity.getAnswerStatus() != 0) {
                holder.image.setImageResource(R.mipmap.edu_submit);
            } else {
                holder.image.setImageResource(R.mipmap.edu_edit);
            }
        } else if (TextUtils.equals(status, "committed")) {
            holder.image.setVisibility(View.GONE);
            holder.result.setVisibility(View.VISIBLE);

            if (entity.getAnswerStatus() == 3) {
                holder.result.setImageResource(R.mipmap.edu_green_right);
            } else {
                holder.result.setImageResource(R.mipmap.edu_wrong);
            }
        }
        // The title line is hidden for every row in this adapter.
        holder.tv_title.setVisibility(View.GONE);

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

        // Final copy so the anonymous listener can reach this row's content view.
        final ViewHolder finalHolder = holder;
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = ((ClickableMovementMethod) finalHolder.tv_content.getMovementMethod()).isFlag();
                // Reports the tap only while isFlag() is false, keeping span taps from also
                // opening the row.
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
     * Does not notify by itself; the rows show a new status after the next setDatas or
     * notifyDataSetChanged.
     */
    public void setStatus(String status) {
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
