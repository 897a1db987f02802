/*
 * Feeds challenge records to a ListView, one row per record, each showing a result and a start
 * date. getView reuses rows through a tagged ViewHolder, and wrapView fills each row. index marks
 * one row with a highlighted background.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.student.entity.ChallengeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 挑战记录的adapter
 */

public class ChallRecordAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ChallengeRecord> datas = new ArrayList<ChallengeRecord>();
    /**
     * Position of the highlighted row. The value -1 matches no position, so no row is highlighted
     * until setIndex is called.
     */
    private int index = -1;

    public ChallRecordAdapter(Context ctx, List<ChallengeRecord> list) {
        mContext = ctx;
        datas.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<ChallengeRecord> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row is inflated, and its views cached in the tag, only when no recycled view
            // is passed in.
            convertView = inflater.inflate(R.layout.edu_i_challenge_point, null);
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_select_content);
            holder.tv_date = (TextView) convertView.findViewById(R.id.edu_i_select_date);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        wrapView(position, holder);
        return convertView;
    }

    private void wrapView(int position, ViewHolder holder) {
        ChallengeRecord record = datas.get(position);
        // Text and colour are reset first because a recycled row may still show the previous
        // record. A status other than the two handled below leaves the content blank.
        holder.tv_content.setText("");
        holder.tv_content.setTextColor(ContextCompat.getColor(mContext,R.color.fontBlack));
        // Uncommitted records show 未提交 in pink.
        if(TextUtils.equals(record.getStatus(),"not_commit")){
            holder.tv_content.setText("未提交");
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext,R.color.subPink));
        } else if(TextUtils.equals(record.getStatus(),"committed")) {
            // A committed record without challenge details keeps the blank text.
            if (record.getStudentChallenge() != null) {
                double point = record.getStudentChallenge().getTotalPoints();
                // Whole scores drop the decimal part: 85.0 shows as "85", while 85.5 stays "85.5".
                if (point % 1 == 0) {
                    holder.tv_content.setText((int)point+"");
                } else {
                    holder.tv_content.setText(point+"");
                }
                holder.tv_content.setTextColor(ContextCompat.getColor(mContext,R.color.fontBlack));
            }
        }
        if (index == position) {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_check_bg));
        } else {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_bg));
        }
        if(record.getStudentChallenge()!=null) {
            holder.tv_date.setText(record.getStudentChallenge().getStartDate());
        } else {
            holder.tv_date.setText("");
        }
    }

    /**
     * Does not refresh the list. The highlight moves only when rows are next bound, for example
     * after notifyDataSetChanged.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    class ViewHolder {
        TextView tv_content;
        TextView tv_date;
        LinearLayout linearLayout;
    }
}
