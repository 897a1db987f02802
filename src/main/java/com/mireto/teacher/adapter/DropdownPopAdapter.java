/*
 * Backs a dropdown or popup list of CheckEntity rows, each showing a name. A checked row gets the
 * check image and the press colour; an unchecked row hides the check and uses #333333. A positive
 * width or height set through the setters overrides the row's layout params. DropdownViewAdapter
 * and MeSexAdapter reuse this binding, and DropdownViewAdapter changes only the press colour.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 下拉选择列表adapter，选中项显示对勾并以按下色显示
 */
public class DropdownPopAdapter extends BaseAdapter {

    private Context mContext;
    private List<CheckEntity> datas;
    private LayoutInflater inflater;
    /**
     * Row width in pixels. A value of 0 or less leaves the inflated width unchanged; heightTv
     * follows the same rule.
     */
    private int widthTv;
    private int heightTv;
    /**
     * Text colour for checked rows. Its default equals the unchecked colour, so by default only
     * the check image tells the two apart.
     */
    private int pressColor = Color.parseColor("#333333");

    public DropdownPopAdapter(Context context, List<CheckEntity> datas) {
        this.mContext = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference rather than copying it. A null list is allowed and
     * gives zero rows.
     */
    public void setDatas(List<CheckEntity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * This setter does not notify, so the new size applies only when rows are next bound.
     */
    public void setWidthTv(int widthTv) {
        this.widthTv = widthTv;
    }

    public void setHeightTv(int heightTv) {
        this.heightTv = heightTv;
    }

    public void setPressColor(int pressColor) {
        this.pressColor = pressColor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs a non-null list and a position below getCount().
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
            convertView = inflater.inflate(R.layout.tea_i_text_check, parent, false);
            holder.tv_name = convertView.findViewById(R.id.tea_i_text);
            holder.imv_check = convertView.findViewById(R.id.tea_i_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sizes are applied only when inflation against the parent produced layout params. A view
        // without params keeps its layout size.
        if (widthTv > 0 || heightTv > 0) {
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            if (lp != null) {
                if (widthTv > 0) lp.width = widthTv;
                if (heightTv > 0) lp.height = heightTv;
                convertView.setLayoutParams(lp);
            }
        }
        CheckEntity entity = datas.get(position);
        holder.tv_name.setText(entity.getName());
        // Both branches set the colour and the visibility, because a recycled row still carries
        // the previous row's state.
        if (entity.isCheck()) {
            holder.tv_name.setTextColor(pressColor);
            holder.imv_check.setVisibility(View.VISIBLE);
        } else {
            holder.tv_name.setTextColor(Color.parseColor("#333333"));
            holder.imv_check.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView imv_check;
    }
}
