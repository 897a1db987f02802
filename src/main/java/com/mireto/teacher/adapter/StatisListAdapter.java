/*
 * A ListView adapter that shows a ranked list of CheckEntity results, each row with a name, a
 * score, a rank and a fixed placeholder photo. The rank is simply position+1, so the order is the
 * order of the list given to the constructor or setDatas. A score of exactly zero is shown as an
 * absence marker in pink; other scores are shown as numbers in black. The first three ranks take
 * the theme's colorPrimary. Rows are reused through a ViewHolder kept in the view tag.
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
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class StatisListAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the rows; both the constructor and setDatas copy into it.
     */
    private List<CheckEntity> data = new ArrayList<>();

    private Context mContext;
    private LayoutInflater inflater;

    public StatisListAdapter(Context ctx, List<CheckEntity> list) {
        mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<CheckEntity> list) {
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
        // The id is the row position, so ids do not follow items across setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the child views only when there is no recycled row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_exam_detail, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_tv_name);
            holder.tv_rank = (TextView) convertView.findViewById(R.id.edu_i_tv_rank);
            holder.tv_score = (TextView) convertView.findViewById(R.id.edu_i_tv_score);
            convertView.setTag(holder);
        }
        // Read back from the tag in both branches, so fresh and recycled rows go through the same
        // binding.
        holder = (ViewHolder) convertView.getTag();
        CheckEntity entity = data.get(position);
        SpaceUtil.initText(holder.tv_name, entity.getName());
        // The match is exact, so a real score of 0 also shows the absent marker.
        if (entity.getScore() == 0.0f) {
            holder.tv_score.setText("缺考");
            holder.tv_score.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
        } else {
            holder.tv_score.setText(String.valueOf(entity.getScore()));
            holder.tv_score.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        }
        // Ranks 1 to 3 get the theme colour; all other ranks get black.
        if (position < 3) {
            TypedArray a = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
            // If the theme lacks colorPrimary, the colour falls back to opaque green; the second
            // requested attribute is never read.
            int primaryColor = a.getColor(0, 0xFF00FF00);
            holder.tv_rank.setTextColor(primaryColor);
            // The TypedArray is recycled right after the colour is read.
            a.recycle();
        } else
            holder.tv_rank.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        // Set after the colour choice, and set on every bind so that reused rows never show a
        // stale rank.
        holder.tv_rank.setText(String.valueOf(position + 1));
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.edu_photo));
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView tv_name;
        TextView tv_rank;
        TextView tv_score;
    }

}
