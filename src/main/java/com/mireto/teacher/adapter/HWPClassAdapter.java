/*
 * Lists classes with a check mark per row, using a different row layout from the exam class picker
 * but the same selection logic. Each ChangeClassEntity holds its own check flag. Tapping a row
 * flips that flag and redraws the list, so anyone sharing those entity objects sees the selection
 * directly. setDatas swaps in new entities and redraws.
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

public class HWPClassAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChangeClassEntity> data = new ArrayList<>();
    private LayoutInflater inflater;

    public HWPClassAdapter(Context ctx, List<ChangeClassEntity> list) {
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
            convertView = inflater.inflate(R.layout.edu_i_exam_ptype, null);
            // The root view itself is the LinearLayout used as the tap target.
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_exam_ptype_tv);
            holder.imageView = (ImageView) convertView.findViewById(R.id.edu_i_imv_check);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final ChangeClassEntity entity = data.get(position);
        // An empty class name clears the text a recycled view already had.
        SpaceUtil.initText(holder.tv_type, entity.getClassName());
        // Both branches set visibility, so a recycled row drops the previous entity's mark.
        if (entity.isCheck()) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        // A fresh listener per bind captures this row's entity. notifyDataSetChanged then redraws
        // every row, so the check mark follows the flipped flag.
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
        TextView tv_type;
        ImageView imageView;
    }
}
