/*
 * Shows the students of one exam as ranked rows with name, score and place. The rank is the row
 * position plus one, so the list must already be sorted in ranking order. The first three places
 * take the theme's primary colour. A zero total with a status below 2 is shown as absent instead
 * of a score. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.entity.examModel.ExamStudentRank;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ExamStudentRank> data = new ArrayList<ExamStudentRank>();

    public ExamDetailAdapter(Context ctx, List<ExamStudentRank> list) {
        this.mContext = ctx;
        data.addAll(list);

        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<ExamStudentRank> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //使用ViewHolder加速
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_exam_detail, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_tv_name);
            holder.tv_rank = (TextView) convertView.findViewById(R.id.edu_i_tv_rank);
            holder.tv_score = (TextView) convertView.findViewById(R.id.edu_i_tv_score);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final ExamStudentRank entity = data.get(position);

        // A missing user passes null, which SpaceUtil.initText receives in place of a name.
        SpaceUtil.initText(holder.tv_name, entity.getUser() != null ? entity.getUser().getName() : null);

        // Both conditions must hold: 0 points with status 1 shows 缺考, while 0 points with status 2
        // shows "0".
        if (entity.getTotalPoints() == 0 && entity.getStatus() < 2) {
            holder.tv_score.setText("缺考");
            holder.tv_score.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
        } else {
            holder.tv_score.setText(String.valueOf(entity.getTotalPoints()));
            holder.tv_score.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        }

        // Positions 0 to 2 take colorPrimary from the current theme; if the attribute is not set,
        // the fallback given to getColor is used. The TypedArray must be recycled once it has been
        // read.
        if (position < 3) {
            TypedArray array = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
            int color = array.getColor(0, 0xFF00FF00);
            holder.tv_rank.setTextColor(color);
            array.recycle();
        } else {
            holder.tv_rank.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        }
        // The rank is taken from the list order, not from the score, so two equal scores still get
        // different places.
        holder.tv_rank.setText(String.valueOf(position + 1));

        // Every row gets the same default photo; nothing is loaded from the student.
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.edu_photo));
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView tv_rank;
        TextView tv_name;
        TextView tv_score;
    }
}
