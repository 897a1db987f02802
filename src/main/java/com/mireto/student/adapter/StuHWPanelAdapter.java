/*
 * Builds the rows of a student homework ListView from a private copy of HomeWorkFullModel items.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, then hands each bind
 * to wrapView. wrapView sets the date column, a panel background chosen by bgType, the subject
 * label and its colour, the teacher name, the content and the question count. It also sets a
 * submitted or not-submitted status and a new-item badge. setDatas swaps the whole list and
 * notifies the list view.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.teacher.entity.HomeWorkFullModel;

import java.util.ArrayList;
import java.util.List;

public class StuHWPanelAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The adapter owns this list. The constructor and setDatas copy the caller's items in, so
     * later changes to the caller's list show only after another setDatas call.
     */
    private List<HomeWorkFullModel> data = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean isFirst;
    private String date;

    public StuHWPanelAdapter(Context context, List<HomeWorkFullModel> datas) {
        mContext = context;
        data.addAll(datas);
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<HomeWorkFullModel> datas) {
        data.clear();
        data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The layout is inflated with a null parent, so layout_ attributes on its root element
            // are not applied.
            convertView = inflater.inflate(R.layout.edu_i_panel_bg, null);
            viewHolder.space = convertView.findViewById(R.id.edu_i_panel_space);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_linear);
            viewHolder.divide = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_divide);
            viewHolder.divideLeft = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_divideleft);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.edu_i_tv_time);
            viewHolder.tv_label = (TextView) convertView.findViewById(R.id.edu_i_tv_label);

            viewHolder.tv_teacherName = (TextView) convertView.findViewById(R.id.edu_i_tv_class);
            viewHolder.tv_questions = (TextView) convertView.findViewById(R.id.edu_i_tv_questions);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_tv_status);
            viewHolder.tv_examType = (TextView) convertView.findViewById(R.id.edu_i_tv_examtype);
            viewHolder.textview_new = (TextView) convertView.findViewById(R.id.textview_new);

            viewHolder.tv_statu = (TextView) convertView.findViewById(R.id.edu_i_tv_examstatu);

            // mutate() gives this row its own drawable state, so setColor in wrapView recolours
            // only this label and not other views built from the same drawable resource.
            viewHolder.mgGrad = (GradientDrawable) viewHolder.tv_label.getBackground().mutate();
            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        wrapView(i, viewHolder);

        return convertView;
    }


    /**
     * Each branch writes every view it touches, because a recycled row still holds the values of
     * the item it last showed. A row first bound to item 3 and then reused for item 10 must not
     * keep item 3's date or badge.
     */
    private void wrapView(final int i, ViewHolder viewHolder) {
        HomeWorkFullModel model = data.get(i);
        // With a left date, the line beside it gets the small_line_bg colour. Without one, the
        // text is cleared and the line is set to whiteTrans.
        if (!TextUtils.isEmpty(model.getLeft_date())) {
            viewHolder.tv_time.setText(model.getLeft_date());
            viewHolder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.small_line_bg));
        } else {
            viewHolder.tv_time.setText("");
            viewHolder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
        }

        // bgType picks the panel piece. 1 shows the space, hides the divider and uses the full
        // panel background. 2 shows both with the top background. 3 hides both and uses the bottom
        // background. 4 shows only the divider, with a whiteTrans colour instead of a drawable.
        // Any other value leaves these three views as the row last had them.
        if (model.getBgType() == 1) {
            viewHolder.space.setVisibility(View.VISIBLE);
            viewHolder.divide.setVisibility(View.GONE);
            viewHolder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_bg_20));
        } else if (model.getBgType() == 2) {
            viewHolder.space.setVisibility(View.VISIBLE);
            viewHolder.divide.setVisibility(View.VISIBLE);
            viewHolder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_topbg));
        } else if (model.getBgType() == 3) {
            viewHolder.space.setVisibility(View.GONE);
            viewHolder.divide.setVisibility(View.GONE);
            viewHolder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg));
        } else if (model.getBgType() == 4) {
            viewHolder.space.setVisibility(View.GONE);
            viewHolder.divide.setVisibility(View.VISIBLE);
            viewHolder.container.setBackground(null);
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
        }

        viewHolder.tv_label.setText(model.getSubject());
        viewHolder.tv_teacherName.setText(model.getCreateByName());
        // A missing homework record, or one with status below 2, shows 未提交 in subPink. Status 2 or
        // higher shows 已提交 in fontHind, so status 1 reads not submitted and status 3 reads
        // submitted.
        if(model.getStuHomework()==null){
            viewHolder.tv_statu.setText("未提交");
            viewHolder.tv_statu.setTextColor(ContextCompat.getColor(mContext,R.color.subPink));

        }else if (model.getStuHomework() != null) {
            if (model.getStuHomework().getStatus() >= 2) {
                viewHolder.tv_statu.setText("已提交");
                viewHolder.tv_statu.setTextColor(ContextCompat.getColor(mContext,R.color.fontHind));

            } else{
                viewHolder.tv_statu.setText("未提交");
                viewHolder.tv_statu.setTextColor(ContextCompat.getColor(mContext,R.color.subPink));

            }
        }
        viewHolder.tv_content.setText(model.getContent());
        // The count shows only when a homework record exists and the subject is not 自定义. A
        // totalCount of 12 reads 12道题 and gets 15 px of right padding. Otherwise the text is
        // cleared.
        if(model.getStuHomework()!=null){
            if(TextUtils.equals("自定义", model.getSubject())){
                viewHolder.tv_questions.setText( "");
            }else {
                viewHolder.tv_questions.setText(model.getStuHomework().getTotalCount() + "道题");
                viewHolder.tv_questions.setPadding(0, 0, 15, 0);
            }
        } else {
            viewHolder.tv_questions.setText("");
        }

        // The value from getlabelRes is passed to getColor as a colour resource id. A null subject
        // skips this, so the label keeps the colour from its last bind.
        if (model.getSubject() != null) {
            viewHolder.mgGrad.setColor(ContextCompat.getColor(mContext, Dictionary.getlabelRes(model.getSubject())));
        }

        /*试卷类型*/
        if (model.isNew() == 2) {
            // isNew 2 shows the 新批阅 badge and 1 shows the 新作业 badge, both hiding the exam type.
            // Any other value shows the exam type and hides the badge.
            viewHolder.tv_examType.setVisibility(View.GONE);
            viewHolder.textview_new.setVisibility(View.VISIBLE);
            viewHolder.textview_new.setText("新批阅");

        } else if (model.isNew() == 1) {
            viewHolder.tv_examType.setVisibility(View.GONE);
            viewHolder.textview_new.setVisibility(View.VISIBLE);
            viewHolder.textview_new.setText("新作业");
        } else {
            viewHolder.tv_examType.setVisibility(View.VISIBLE);
            viewHolder.textview_new.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the row's child views and its mutated label background, so binding does no view
     * lookups.
     */
    class ViewHolder {
        View space;
        LinearLayout container;
        LinearLayout divide, divideLeft;
        GradientDrawable mgGrad;
        TextView tv_time, tv_label, tv_teacherName, tv_content, tv_questions, tv_statu, tv_examType, textview_new;
    }

    public void setFirst(boolean first){
        isFirst = first;
    }

    public void setDate(String date){
        this.date = date;
    }
}
