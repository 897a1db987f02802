/*
 * Feeds a list view with exam entries, one row per ExamLibEntity. Each row shows the label, grade,
 * type, name and date as text, plus a fixed photo. The adapter keeps its own list, which the
 * constructor fills and setDatas replaces as a whole before asking the list to redraw. getView
 * reuses rows through a ViewHolder kept in the view tag. It tints the label background by matching
 * the label against three fixed strings.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.entity.ExamLibEntity;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ExamLibraryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds references to the caller's entities rather than to the caller's list, so later
     * additions or removals in that list are only seen after setDatas.
     */
    private List<ExamLibEntity> data = new ArrayList<>();
    private LayoutInflater inflater;

    public ExamLibraryAdapter(Context ctx, List<ExamLibEntity> list) {
        this.mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<ExamLibEntity> list) {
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
        // The position doubles as the id, so ids are not stable across setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookups happen only for a brand-new row; a recycled row already
        // carries its filled holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_exam_lib, null);
            holder.tv_label = (TextView) convertView.findViewById(R.id.edu_i_tv_label);
            holder.tv_grade = (TextView) convertView.findViewById(R.id.edu_i_tv_grade);
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_tv_type);
            holder.imv_photo = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_member_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.edu_i_tv_exam_date);
            // mutate gives this row's background its own drawable state, so setColor below tints
            // only this label and not every view that shares the same background resource.
            holder.mgGrad = (GradientDrawable) holder.tv_label.getBackground().mutate();
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        ExamLibEntity entity = data.get(position);
        holder.tv_label.setText(entity.getLabel());
        holder.tv_grade.setText(entity.getGrade());
        holder.tv_type.setText(entity.getExamType());
        holder.tv_name.setText(entity.getName());
        holder.tv_date.setText(entity.getDate());
        // The photo is always the same placeholder resource, whatever the entity holds.
        holder.imv_photo.setImageResource(R.mipmap.edu_photo);
        // Each of the three listed label values picks its own color, and any other non-null label
        // gets the shared default color. A null label skips tinting entirely, which also keeps the
        // String switch from throwing.
        if (entity.getLabel() != null) {
            switch (entity.getLabel()) {
                case "数学":
                    holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subPink));
                    break;
                case "语文":
                    holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subPurple));
                    break;
                case "英语":
                    holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subYellow));
                    break;
                default:
                    holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subLine));
                    break;
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_label;
        GradientDrawable mgGrad;
        TextView tv_grade;
        TextView tv_type;
        CircleImageView imv_photo;
        TextView tv_name;
        TextView tv_date;
    }
}
