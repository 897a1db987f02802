/*
 * Feeds a list widget with one row per QuestionModel: a numbered type label, the question text
 * (rich or plain), and an icon chosen by whether the question has an answer id. The adapter keeps
 * its own copy of the list, which setDatas replaces as a whole. Taps on a row are passed to an
 * optional TextCallBackListener, set through setCallback, as the row's position. Both the row
 * container and the content text listen for taps; the content listener first checks the
 * ClickableMovementMethod flag, so span taps and row taps are handled apart.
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
import com.mireto.teacher.entity.QuestionModel;

import java.util.ArrayList;
import java.util.List;

public class StuASAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds its own copy: the constructor and setDatas copy the elements in, so later edits to the
     * caller's list are not seen until setDatas is called again.
     */
    private List<QuestionModel> data = new ArrayList<>();
    private TextCallBackListener callback;
    private LayoutInflater inflater;

    public StuASAdapter(Context ctx, List<QuestionModel> list) {
        this.mContext = ctx;
        data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
    }


    /**
     * Clears and refills the copy, then notifies so that visible rows are rebound with the new
     * items.
     */
    public void setDatas(List<QuestionModel> list) {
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
        // Ids are just positions, so they do not stay tied to an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a new row is inflated. Recycled rows reuse the holder
        // stored as the tag, which is why every field below is set again on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_stu_as_situation, null);
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_student_answer_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_student_answer_content);
            holder.tv_title = (TextView) convertView.findViewById(R.id.edu_i_student_answer_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.edu_i_student_answer_time);
            holder.image = (ImageView) convertView.findViewById(R.id.edu_i_student_answer_image);
            holder.tv_good = (TextView) convertView.findViewById(R.id.edu_i_student_answer_good);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final QuestionModel entity = data.get(position);
        if (!TextUtils.isEmpty(entity.getTypeName())) {
            // Example: position 0 with type name X shows "1.X". An empty name clears the text so a
            // recycled row keeps no old label.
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
        // Set on every bind so the cast in the content click listener below always finds a
        // ClickableMovementMethod.
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());

        // A non-null answer id picks the submitted icon; otherwise the edit icon is shown.
        if (entity.getaId() != null) {
            holder.image.setImageResource(R.mipmap.edu_submit);
        } else {
            holder.image.setImageResource(R.mipmap.edu_edit);
        }
        holder.tv_title.setText("回答人数");

        /**
         *  item的点击，和ClickableSpan的点击事件的分清处理
         */
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback!=null){
                    callback.onSuccess(position);
                }
            }
        });
        // A final copy is needed for the anonymous listener. Both listeners are replaced on each
        // bind, so they always carry this bind's position.
        final ViewHolder finalHolder = holder;
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = ((ClickableMovementMethod) finalHolder.tv_content.getMovementMethod()).isFlag();
                // The row callback fires only when the movement method's isFlag() returns false,
                // so a tap it has flagged does not also count as a row tap.
                if (!flag&&callback!=null){
                    callback.onSuccess(position);
                }
            }
        });
        return convertView;
    }


    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    class ViewHolder {
        public TextView tv_type;
        public TextView tv_content;
        public TextView tv_title;
        public TextView tv_time;
        public ImageView image;
        public TextView tv_good;
        public LinearLayout linearLayout;
    }
}
