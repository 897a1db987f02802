/*
 * Shows a list of classes, each with a name and a check mark that appears only when the entity is
 * marked checked. Tapping a row flips that entity's check flag and redraws the whole list. The
 * selection therefore lives in the ChangeClassEntity objects themselves, which are the same
 * objects the caller passed in. setDatas swaps in a new set of entities and redraws.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.entity.ChangeClassEntity;

import java.util.ArrayList;
import java.util.List;

public class ExamPClassAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChangeClassEntity> data = new ArrayList<>();
    private LayoutInflater inflater;

    public ExamPClassAdapter(Context ctx, List<ChangeClassEntity> list) {
        this.mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<ChangeClassEntity> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_exam_pclass, null);
            // The inflated root is the row's LinearLayout, which serves as the tap target below.
            holder.linearLayout = (LinearLayout) convertView;
            holder.imv_check = (ImageView) convertView.findViewById(R.id.edu_i_imv_check);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_exam_pclass_name);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final ChangeClassEntity entity = data.get(position);
        // An empty class name clears the text a recycled view already had.
        SpaceUtil.initText(holder.tv_name, entity.getClassName());
        // Visibility is set on both branches so a recycled row never keeps the mark of the entity
        // it showed before.
        if (entity.isCheck()) {
            holder.imv_check.setVisibility(View.VISIBLE);
        } else {
            holder.imv_check.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so it captures this position's entity rather
        // than the one the recycled view showed earlier. Two taps return the flag to where it
        // started.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setCheck(!entity.isCheck());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_check;
        TextView tv_name;
    }
}
