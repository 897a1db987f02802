/*
 * Builds the rows of a homework panel list from HomeWorkTeaModel items kept in an internal copy of
 * the caller's list. getView inflates a row only when no recycled view is given, caches its child
 * views in a ViewHolder stored as the view's tag, and then warpView fills that holder from the
 * item at the position. Each item's bgType decides whether the row draws as a first, last, middle
 * or standalone piece of a grouped panel. The subject decides the label text and its tint.
 * setDatas replaces the whole list and asks the attached list view to redraw.
 */
package com.mireto.teacher.adapter;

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
import com.mireto.teacher.entity.HomeWorkTeaModel;
import com.mireto.teacher.entity.HwStats;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业面板adapter
 */
public class HWPanelAdapter extends BaseAdapter{
    /**
     * Owned list of items; the constructor and setDatas copy elements in, so later changes to the
     * caller's list are not seen until setDatas is called again.
     */
    private List<HomeWorkTeaModel> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private String date;
    private boolean isFirst;

    public HWPanelAdapter(Context ctx, List<HomeWorkTeaModel> list){
        this.mContext = ctx;
        this.data.addAll(list) ;
        this.inflater = LayoutInflater.from(ctx);
    }
    public void setDatas(List<HomeWorkTeaModel> list){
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
        // Row ids are just positions, so they change whenever setDatas reorders or resizes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated with no parent, so the layout root's layout_ attributes are not applied;
            // the lookups below run only for new views, and recycled views reuse them through the
            // tag.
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
            // mutate() gives this row's label background its own drawable state, so setColor in
            // warpView tints only this label and not every view built from the same drawable
            // resource.
            holder.mgGrad = (GradientDrawable) holder.tv_label.getBackground().mutate();
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        warpView(position, holder);
        return convertView;
    }

    private void warpView(int position, ViewHolder holder) {
        HomeWorkTeaModel entity = data.get(position);
        // A non-empty left date shows the date and draws the left divider in the line color. An
        // empty or null one blanks the text and makes the divider transparent, which also clears
        // text left over from a recycled row.
        if(!TextUtils.isEmpty(entity.getLeft_date())){
            holder.tv_time.setText(entity.getLeft_date());
            holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.small_line_bg));
        }else {
            holder.tv_time.setText("");
            holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
        }
        // bgType 1 shows the top space without the divider on the full panel background; 2 is a
        // group's first row with space and divider; 3 is its last row with neither; 4 is a middle
        // row with only the divider over a flat transparent color.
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

            // Drops the panel drawable set by the other bg types before the flat color is applied.
            holder.container.setBackground(null);
            holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
        }

        holder.tv_label.setText(entity.getSubject());
        holder.tv_teacherName.setText(entity.getMyClassName());
        // Custom subjects show no question count; other subjects show, for example, qaCount 5 as
        // "5道题".
        if(TextUtils.equals("自定义", entity.getSubject())){
            holder.tv_questions.setText("");
        }else {
            holder.tv_questions.setText(entity.getQaCount() + "道题");
        }

        // The exam status text is hidden for every row.
        holder.tv_statu.setVisibility(View.GONE);
        if(entity.getHwStats() != null){
            HwStats hwStats = entity.getHwStats();
            String str = hwStats.getCommittedStudentCount() + "/" + hwStats.getClassStudentCount();
            // Example: 18 committed of 30 students gives "18/30". With 25 reviewed the row reads
            // "批阅中18/30", and only once reviewed reaches 30 does it read "批阅完18/30".
            if(hwStats.getReviewedCount() < hwStats.getClassStudentCount()){
                //未批阅完毕
                holder.tv_content.setText("批阅中" + str);
            }else {
                holder.tv_content.setText("批阅完" + str);
            }
        }else {
            holder.tv_content.setText("");
        }
        // The subject is mapped through Dictionary to a color resource that becomes the label
        // tint; a null subject skips this step.
        if(entity.getSubject() != null){
            holder.mgGrad.setColor(ContextCompat.getColor(mContext, Dictionary.getlabelRes(entity.getSubject())));
        }
    }

    public void setFirst(boolean first){
        this.isFirst = first;
    }

    public void setDate(String date){
        this.date = date;
    }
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
