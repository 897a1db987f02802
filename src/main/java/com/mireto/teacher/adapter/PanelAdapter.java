/*
 * Builds the rows of an exam panel from ExamTeaModel items. getView inflates or recycles a row and
 * caches its views in a holder, then warpView fills it. Each row's frame depends on bgType: 1 is a
 * standalone card, 2 and 3 are the first and last styles of a group, and 4 is a transparent row. A
 * left column shows the date when one is present. A subject label's fill colour comes from
 * Dictionary.getlabelRes.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.utils.Dictionary;
import com.mireto.teacher.entity.examModel.ExamTeaModel;

import java.util.List;

/**
 * 考试面板adapter
 */
public class PanelAdapter extends ListBaseAdapter<ExamTeaModel> {

    public PanelAdapter(Context ctx, List<ExamTeaModel> list){
        super(ctx, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_panel_bg, null);
            holder.space = convertView.findViewById(R.id.edu_i_panel_space);
            holder.container = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_linear);
            holder.divide = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_divide);
            holder.divideLeft = (LinearLayout) convertView.findViewById(R.id.edu_i_panel_divideleft);

            holder.tv_time = (TextView) convertView.findViewById(R.id.edu_i_tv_time);
            holder.tv_label = (TextView) convertView.findViewById(R.id.edu_i_tv_label);
            holder.tv_teacherName = (TextView) convertView.findViewById(R.id.edu_i_tv_class);
            holder.tv_questions = (TextView) convertView.findViewById(R.id.edu_i_tv_questions);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_tv_status);
            holder.tv_examType = (TextView) convertView.findViewById(R.id.edu_i_tv_examtype);
            holder.tv_statu = (TextView) convertView.findViewById(R.id.edu_i_tv_examstatu);
            // The layout must give the label a GradientDrawable background, or this cast throws.
            // It is mutated once per inflated row, so setColor changes only this row's drawable
            // and not the one shared from resources.
            holder.mgGrad = (GradientDrawable) holder.tv_label.getBackground().mutate();
            convertView.setTag(holder);
        }
        // The holder is read back from the tag for both fresh and recycled rows, so both take the
        // same path into warpView.
        holder = (ViewHolder) convertView.getTag();
        warpView(position, holder);
        return convertView;
    }

    private void warpView(int position, ViewHolder holder) {
        ExamTeaModel entity = datas.get(position);
        // When a date is present, the left divider uses the line colour. Without one, the text is
        // cleared and the divider turned transparent, so a recycled row does not keep the earlier
        // look.
        if(!TextUtils.isEmpty(entity.getLeft_date())){
            holder.tv_time.setText(entity.getLeft_date());
            holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.small_line_bg));
        }else {
            holder.tv_time.setText("");
            holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
        }
        // A bgType outside 1–4 leaves the space, the divider and the background as the recycled
        // row had them.
        if(entity.getBgType() == 1){
            holder.space.setVisibility(View.VISIBLE);
            holder.divide.setVisibility(View.GONE);
            holder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_bg_20));
        }else if(entity.getBgType() == 2){
            //首样式
            holder.space.setVisibility(View.VISIBLE);
            holder.divide.setVisibility(View.VISIBLE);
            holder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_topbg));
        }else if(entity.getBgType() == 3){
            //尾样式
            holder.space.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
            holder.container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg));
        }else if(entity.getBgType() == 4){
            holder.space.setVisibility(View.GONE);
            holder.divide.setVisibility(View.VISIBLE);

            holder.container.setBackground(null);
            holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
        }

        holder.tv_label.setText(entity.getSubject());
        holder.tv_teacherName.setText(entity.getClass_name());
        holder.tv_questions.setText(entity.getType_name());
        // 已考人数 / 应考人数
        holder.tv_content.setText(entity.getDonecount() + "/" + entity.getSumcount());
        holder.tv_examType.setText(entity.getType());
        holder.tv_statu.setVisibility(View.VISIBLE);
        holder.tv_statu.setText(entity.getStatus());
        // With a null subject the label keeps whatever colour its drawable last had.
        if(entity.getSubject() != null){
            holder.mgGrad.setColor(ContextCompat.getColor(mContext, Dictionary.getlabelRes(entity.getSubject())));
        }
    }

    /**
     * Caches each row's views along with the label's mutated background drawable.
     */
    class ViewHolder{
        TextView tv_time;
        TextView tv_label;
        TextView tv_teacherName;
        TextView tv_questions;
        TextView tv_content;
        TextView tv_examType;
        TextView tv_statu;

        GradientDrawable mgGrad;

        LinearLayout container;
        LinearLayout divide;
        LinearLayout divideLeft;
        View space;
    }
}
