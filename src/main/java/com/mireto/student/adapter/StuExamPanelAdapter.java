/*
 * Drives a RecyclerView of exam cards built from ExamTeaModel items, showing one placeholder row
 * when the list is empty. The placeholder shows loading or a message using the values given to
 * setShowLoading and setEmptyMsg. Each card's background shape comes from the item's bgType. A
 * subject chip is coloured through Dictionary, and the status area depends on whether the exam
 * type is online or offline. A tap on a card passes the whole ExamTeaModel to the optional
 * callback set with setCallBack.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.examModel.ExamTeaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生端考试
 */
public class StuExamPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Marks the empty placeholder row; it differs from the default type 0 used for real cards.
     */
    private static final int VIEW_TYPE = -1;
    private Context mContext;
    /**
     * Owned copy of the exam items, replaced only by setDatas.
     */
    private List<ExamTeaModel> mDatas = new ArrayList<>();
    /**
     * Read only when the empty placeholder is bound, and passed to MyEmptyHolder.InitLoad with
     * emptyMsg.
     */
    private boolean showLoading;
    private String emptyMsg;
    private TextCallBackListener callback;

    public StuExamPanelAdapter(Context context, List<ExamTeaModel> datas) {
        this.mContext = context;
        mDatas.addAll(datas);
    }

    /**
     * Clears and refills the copy, then notifies; an empty list makes the adapter fall back to the
     * single placeholder row.
     */
    public void setDatas(List<ExamTeaModel> list) {
        mDatas.clear();
        mDatas.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Never returns 0: an empty list still yields one row, which getItemViewType marks as the
        // placeholder. For example, 0 items gives a count of 1 and 5 items gives 5.
        return (this.mDatas.size() > 0) ? this.mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the placeholder type while the list is empty, and the default type
        // otherwise.
        if (this.mDatas.size() <= 0) {
            return VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The placeholder inflates a separate empty layout; both layouts are inflated with the
        // parent but not attached, so the RecyclerView can add them itself.
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_exam_panel, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class, fixed by the view type at creation, decides how to bind, so mDatas
        // is indexed only when real items exist.
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            final ExamTeaModel entity = mDatas.get(position);

            // A left date shows the time and a line-coloured left divider; with no date, the
            // divider turns transparent so a recycled card shows no stale line.
            if (!TextUtils.isEmpty(entity.getLeft_date())) {
                holder.tv_time.setText(entity.getLeft_date());
                holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.small_line_bg));
            } else {
                holder.tv_time.setText("");
                holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
            }

            //第一个显示大圆角，第二个显示顶部圆角，第三个显示底部圆角，其它不显示
            if (entity.getBgType() == 1) {
                holder.space.setVisibility(View.VISIBLE);
                holder.divide.setVisibility(View.GONE);
                holder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_bg_20));

            } else if (entity.getBgType() == 2) {
                holder.space.setVisibility(View.VISIBLE);
                holder.divide.setVisibility(View.VISIBLE);
                holder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_topbg));

            } else if (entity.getBgType() == 3) {
                holder.space.setVisibility(View.GONE);
                holder.divide.setVisibility(View.GONE);
                holder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg));

            } else if (entity.getBgType() == 4) {
                holder.space.setVisibility(View.GONE);
                holder.divide.setVisibility(View.VISIBLE);
                holder.container.setBackground(null);
                holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
            }

            holder.tv_label.setText(entity.getSubject());
            holder.tv_class.setText(entity.getCreate_by_name());
            holder.tv_status.setText(entity.getContent());
            initType(holder, entity);

            // Colours the subject chip's mutated GradientDrawable with the colour resource
            // Dictionary gives for the subject; with a null subject the chip keeps its earlier
            // colour.
            if (entity.getSubject() != null) {
                holder.mgGrad.setColor(ContextCompat.getColor(mContext, Dictionary.getlabelRes(entity.getSubject())));
            }

            // A new listener is set on each bind and captures this bind's entity, so a recycled
            // card reports the item it now shows.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onSuccess(entity);
                    }
                }
            });
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // The loading flag and message are read at bind time, so changing them needs a later
            // rebind to show.
            holder.InitLoad(mContext, showLoading, emptyMsg);
        }
    }

    /**
     * Fills the exam-kind label and the status area from the type. The type may be either the
     * Chinese label or the "exam_online"/"exam_offline" code.
     */
    private void initType(MyHolder holder, ExamTeaModel entity) {
        if (TextUtils.equals(entity.getType(), "线上考试") || TextUtils.equals(entity.getType(), "exam_online")) {
            holder.tv_questions.setText("线上考试");

            //状态不为空显示按钮，反之不显示
            if (TextUtils.isEmpty(entity.getStatus())) {
                holder.tv_examStatu.setVisibility(View.GONE);
            } else {
                holder.tv_examStatu.setVisibility(View.VISIBLE);
                // The background saved when the holder was created is restored here, because
                // offline cards clear it.
                holder.tv_examStatu.setBackground(holder.examStatuBg);
                holder.tv_examStatu.setGravity(Gravity.CENTER);
                holder.tv_examStatu.setText(Dictionary.getStatus(entity.getStatus()));
            }
        } else if (TextUtils.equals(entity.getType(), "线下考试") || TextUtils.equals(entity.getType(), "exam_offline")) {
            holder.tv_questions.setText("线下考试");

            // For offline exams, progress is shown as done/sum, e.g. 3 of 10 gives "3/10",
            // right-aligned with no badge. If either count is 0, the area is hidden.
            if (entity.getDonecount() != 0 && entity.getSumcount() != 0) {
                holder.tv_examStatu.setText(entity.getDonecount() + "/" + entity.getSumcount());
                holder.tv_examStatu.setBackground(null);
                holder.tv_examStatu.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                holder.tv_examStatu.setVisibility(View.VISIBLE);
            } else {
                holder.tv_examStatu.setVisibility(View.GONE);
            }
        }
        // Runs for every type, turning the type name into the displayed exam-type text through
        // Dictionary.
        holder.tv_examType.setText(Dictionary.getTypeName(entity.getType_name()));
    }

    /**
     * 回调
     */
    public void setCallBack(TextCallBackListener callBack) {
        this.callback = callBack;
    }

    /**
     * Holds the card views looked up once per inflated card.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_label;
        TextView tv_class;
        TextView tv_questions;
        TextView tv_status;
        TextView tv_examType;
        TextView tv_examStatu;
        LinearLayout container;
        LinearLayout divide;
        LinearLayout divideLeft;
        View space;
        GradientDrawable mgGrad;
        Drawable examStatuBg;

        public MyHolder(View convertView) {
            super(convertView);
            space = convertView.findViewById(R.id.edu_i_panel_space);
            container = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_linear);
            divide = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_divide);//分割线
            divideLeft = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_divideleft);//左侧分割线
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_tv_time);
            tv_label = (TextView) convertView.findViewById(R.id.edu_i_tv_label);
            tv_class = (TextView) convertView.findViewById(R.id.edu_i_tv_class);
            tv_questions = (TextView) convertView.findViewById(R.id.edu_i_tv_questions);
            tv_status = (TextView) convertView.findViewById(R.id.edu_i_tv_status);
            tv_examType = (TextView) convertView.findViewById(R.id.edu_i_tv_examtype);
            tv_examStatu = (TextView) convertView.findViewById(R.id.edu_i_tv_examstatu);
            // Keeps the status badge's original background so online cards can put it back after
            // an offline card has set it to null.
            examStatuBg = tv_examStatu.getBackground();
            // The label background must be a GradientDrawable for this cast. mutate() gives this
            // card its own drawable state, so setColor on one card does not recolour others
            // sharing the same resource.
            mgGrad = (GradientDrawable) tv_label.getBackground().mutate();
        }
    }


    /**
     * Does not notify; affects the placeholder the next time it is bound.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Message handed to the empty placeholder on its next bind.
     */
    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }


}
