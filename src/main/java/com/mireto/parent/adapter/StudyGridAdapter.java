/*
 * Shows study subjects in a grid, each cell with a name and an icon. setDatas replaces the list
 * and refreshes it, and getView reuses cells through a ViewHolder tag and sets every field on each
 * call so that recycled cells show nothing from an earlier subject.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.parent.entity.StudyTagEntity;

import java.util.ArrayList;
import java.util.List;

public class StudyGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<StudyTagEntity> datas = new ArrayList<>();

    public StudyGridAdapter(Context context, List<StudyTagEntity> mDatas) {
        datas.addAll(mDatas);
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Clears the list, adds the new entries and redraws. An empty list empties the grid.
     */
    public void setDatas(List<StudyTagEntity> list) {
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
        // A new cell inflates the layout and stores its holder in the tag, and a recycled cell
        // reads the holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_grid_study, null);
            holder.image = (ImageView) convertView.findViewById(R.id.edu_v_imv_item);
            holder.tv_item = (TextView) convertView.findViewById(R.id.edu_v_tv_item);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        StudyTagEntity entity = datas.get(position);
        // An empty name sets blank text so that the name from the cell's earlier use does not
        // remain.
        if (!TextUtils.isEmpty(entity.getSubjectName())) {
            holder.tv_item.setText(entity.getSubjectName());
        } else {
            holder.tv_item.setText("");
        }
        // The icon is chosen in order: remote URL, then a resource id when it is nonzero, then the
        // default icon. For example, an empty URL with resource 0 shows the default.
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext,entity.getImageUrl(),holder.image);
        }else if (entity.getImageRes() != 0) {
            holder.image.setImageResource(entity.getImageRes());
        }else {
            holder.image.setImageResource(R.mipmap.edu_type_default);
        }
        return convertView;
    }


    class ViewHolder {
        ImageView image;
        TextView tv_item;
    }


}
