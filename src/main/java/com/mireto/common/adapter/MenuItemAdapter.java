/*
 * Backs a list view of tag buttons, one per TagModel, styled as checked or unchecked from isCheck,
 * in the same way as the menu adapter for EduMenuItemEntity but with a different checked text
 * color. Rows are recycled through a ViewHolder kept in the view tag, and setDatas swaps the
 * copied list and redraws.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.model.TagModel;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

    /**
     * Filled by copying, so the caller's list can change without affecting rows until setDatas.
     */
    private List<TagModel> datas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public MenuItemAdapter(Context context, List<TagModel> mDatas) {
        this.datas.addAll(mDatas);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setDatas(List<TagModel> mDatas) {
        this.datas.clear();
        this.datas.addAll(mDatas);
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
        // Ids equal positions and are not tied to a TagModel.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_menu_btn, null);
            // Mutated so each row recolors only its own background; other rows built from the same
            // drawable keep their fill.
            holder.mgGrad = (GradientDrawable) convertView.getBackground().mutate();
            holder.tv_content = (TextView) convertView.findViewById(R.id.md_tv_menu_btn);
            holder.imv_checked = (ImageView) convertView.findViewById(R.id.md_imv_menu_btn);
            convertView.setTag(holder);
        }
        // One lookup serves both a new row and a recycled one.
        holder = (ViewHolder) convertView.getTag();
        TagModel entity = datas.get(position);
        holder.tv_content.setText(entity.getName());
        // Both branches reset all three properties because the row may be reused from an item in
        // the other state.
        if (entity.isCheck()) {
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
            holder.imv_checked.setVisibility(View.VISIBLE);
            holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.md_menu_btn_blue));
        } else {
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.fontcolors8));
            holder.imv_checked.setVisibility(View.INVISIBLE);
            holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.fontLight));
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_content;
        ImageView imv_checked;
        GradientDrawable mgGrad;
    }
}
