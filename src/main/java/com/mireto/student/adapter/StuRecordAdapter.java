/*
 * Shows one ListView cell per ExamRecord, labelled with a not-submitted mark or a score, and
 * highlights the one cell whose position equals index. getView recycles cells through a tagged
 * ViewHolder, and wrapView binds the text, colour and background.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.student.entity.ExamRecord;

import java.util.ArrayList;
import java.util.List;

public class StuRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExamRecord> datas = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Position of the highlighted cell. -1 matches no position, so nothing is highlighted until
     * setIndex sets a real one.
     */
    private int index = -1;

    public StuRecordAdapter(Context context, List<ExamRecord> datas) {
        mContext = context;
        this.datas.addAll(datas);
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<ExamRecord> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.edu_i_record_point, null);

            // The layout's root must be a LinearLayout, because the inflated view itself is cast
            // here and later given the highlight background.
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_select_content);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        wrapView(i, holder);
        return convertView;
    }

    private void wrapView(int i, ViewHolder holder) {
        ExamRecord record = datas.get(i);
        // Status 1 shows the not-submitted label. Status 2 shows the total points. Any other
        // status shows empty text.
        if (record.getStatus() == 1) {
            holder.tv_content.setText("未提交");
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
        } else if (record.getStatus() == 2) {
            double score = record.getTotal_points();

            // Whole scores drop the decimal part. 85.0 passes the test and prints as 85 through
            // the int cast, while 85.5 fails it and prints as 85.5.
            if (score % 1 == 0) {
                int tempScore = (int) score;
                holder.tv_content.setText(tempScore + "");
            } else {
                holder.tv_content.setText(score + "");
            }

            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        } else {
            holder.tv_content.setText("");
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        }

        // Both branches set a background, so a recycled cell loses an old highlight.
        if (index == i) {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_check_bg));
        } else {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_bg));
        }
    }

    /**
     * Does not notify the adapter. The new highlight appears only after the caller calls
     * notifyDataSetChanged or the list redraws.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        TextView tv_content;
    }
}
