/*
 * Feeds a ListView with one row per question, showing a numbered type label, the question text and
 * an icon for the answer status. Rows are recycled through a ViewHolder kept in the view's tag. A
 * tap on the row reports the row position to the registered TextCallBackListener. A tap on the
 * question text does the same, but only when the text's ClickableMovementMethod returns false from
 * isFlag().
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
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;

import java.util.ArrayList;
import java.util.List;

public class StudentASAdapter extends BaseAdapter {
    private Context mContext;
    private TextCallBackListener callback;
    private LayoutInflater inflater;

    private List<QuestionModel> data = new ArrayList<QuestionModel>();

    /**
     * Copies the given elements into the adapter's own list.
     */
    public StudentASAdapter(Context ctx, List<QuestionModel> list) {
        this.mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<QuestionModel> list) {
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
        // The position doubles as the id, so ids shift whenever setDatas changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == view) {
            holder = new ViewHolder();
            // The view is inflated without a parent, so the XML root's layout params are not
            // applied. The root must be a LinearLayout because it is cast to one.
            view = inflater.inflate(R.layout.edu_i_student_answer_situation, null);
            holder.linearLayout = (LinearLayout) view;
            holder.tv_type = (TextView) view.findViewById(R.id.edu_i_student_answer_type);
            holder.tv_content = (TextView) view.findViewById(R.id.edu_i_student_answer_content);
            holder.tv_time = (TextView) view.findViewById(R.id.edu_i_student_answer_time);
            holder.image = (ImageView) view.findViewById(R.id.edu_i_student_answer_image);
            holder.tv_good = (TextView) view.findViewById(R.id.edu_i_student_answer_good);
            view.setTag(holder);
        }
        // The holder is read from the tag for both new and recycled views; for a new view it is
        // the object created above.
        holder = (ViewHolder) view.getTag();
        final ViewHolder finalHolder = holder;
        QuestionModel entity = data.get(position);
        if (!TextUtils.isEmpty(entity.getTypeName())) {
            // Example: position 0 with type name "X" shows "1.X". An empty type name clears the
            // label so a recycled row keeps no stale text.
            holder.tv_type.setText(String.valueOf(position + 1) + "." + entity.getTypeName());
        } else {
            holder.tv_type.setText("");
        }
        // A prepared span string takes priority over the plain content.
        if (!TextUtils.isEmpty(entity.getSpanString())) {
            holder.tv_content.setText(entity.getSpanString());
        } else {
            SpaceUtil.initText(holder.tv_content, entity.getContent());
        }
        holder.tv_content.setClickable(true);
        // The movement method lets spans in the text react to taps; the click handler below casts
        // it back to read its flag.
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
        //设置图片
        ViewGroup.LayoutParams para = holder.image.getLayoutParams();
        // Status 3 shows the right icon at 22 by 18 dp, and every other status shows the wrong
        // icon at 18 by 18 dp. The size is set each time because a recycled row may carry the
        // other icon's size.
        if (entity.getAnswerStatus() == 3) {
            holder.image.setImageResource(R.mipmap.edu_green_right);
            para.width = DensityUtil.dip2px(mContext, 22);
            para.height = DensityUtil.dip2px(mContext, 18);
            holder.image.setLayoutParams(para);
        } else if (entity.getAnswerStatus() == 0) {
            holder.image.setImageResource(R.mipmap.edu_wrong);
            para.width = DensityUtil.dip2px(mContext, 18);
            para.height = DensityUtil.dip2px(mContext, 18);
            holder.image.setLayoutParams(para);
        } else {
            holder.image.setImageResource(R.mipmap.edu_wrong);
            para.width = DensityUtil.dip2px(mContext, 18);
            para.height = DensityUtil.dip2px(mContext, 18);
            holder.image.setLayoutParams(para);
        }
        // Listeners capture this bind's position; a recycled view gets new ones on each getView.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(callback!=null){
                callback.onSuccess(position);
              }
            }
        });
        holder.tv_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickableMovementMethod method = (ClickableMovementMethod) finalHolder.tv_content.getMovementMethod();
                boolean flag = method.isFlag();
                if (!flag) {
                    if (callback != null) {
                        callback.onSuccess(position);
                    }
                }

            }
        });
        return view;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        TextView tv_type, tv_content, tv_time, tv_good;
        ImageView image;
    }
}
