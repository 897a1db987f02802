/*
 * Backs a single-choice list of permission options. Each row shows the entity's name, and a check
 * mark only while that entity is checked. Clicking a row unchecks every entity, checks the clicked
 * one and redraws. The selection is therefore stored in the entities themselves, and callers read
 * it from them.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.parent.entity.SpacePowerEntity;

import java.util.ArrayList;
import java.util.List;

public class SpacePowerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The adapter's own list. Check flags are changed on the entities it holds.
     */
    private List<SpacePowerEntity> data = new ArrayList<>();
    private LayoutInflater inflater;

    public SpacePowerAdapter(Context ctx, List<SpacePowerEntity> list) {
        mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }


    public void setDatas(List<SpacePowerEntity> list){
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
        // The position is used as the id, so ids are not stable across setDatas.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 原有的view可以重用啊
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout params of the XML root are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.edu_i_exam_ptype, null);
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_exam_ptype_tv);
            holder.imageView = (ImageView) convertView.findViewById(R.id.edu_i_imv_check);
            convertView.setTag(holder);
        }
        // Read from the tag for both fresh and reused views. The first branch has just stored it.
        holder = (ViewHolder) convertView.getTag();
        final SpacePowerEntity entity=data.get(position);
        // An empty name clears the text view.
        if (!TextUtils.isEmpty(entity.getName())){
            holder.tv_type.setText(entity.getName());
        }else {
            holder.tv_type.setText("");
        }
        // The check mark is tied directly to the entity flag, so a reused view never keeps another
        // row's mark.
        if (entity.getCheck()){
            holder.imageView.setVisibility(View.VISIBLE);
        }else {
            holder.imageView.setVisibility(View.GONE);
        }
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps a single selection. For example, with three options and the second
                // checked, clicking the third leaves only the third checked.
                for (SpacePowerEntity model:data){
                    model.setCheck(false);
                }
                entity.setCheck(true);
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
