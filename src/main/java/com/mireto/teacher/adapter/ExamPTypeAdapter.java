/*
 * Single-choice list for exam types or exam names. Each ExamCheckBean row shows its name, and
 * shows the check image only when getCheck() is true. The adapter never changes which item is
 * checked; the caller updates the beans and then calls setDatas.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.entity.examModel.ExamCheckBean;

import java.util.List;

/**
 * 考试类型 / 考试名称 单选列表
 */
public class ExamPTypeAdapter extends BaseAdapter {

    private List<ExamCheckBean> datas;
    private LayoutInflater inflater;

    public ExamPTypeAdapter(Context context, List<ExamCheckBean> datas) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference. A null list yields an empty list view.
     */
    public void setDatas(List<ExamCheckBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
        // A holder is created once per inflated row and stored as the view tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tea_i_text_check, parent, false);
            holder.tv_name = convertView.findViewById(R.id.tea_i_text);
            holder.imv_check = convertView.findViewById(R.id.tea_i_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamCheckBean bean = datas.get(position);
        holder.tv_name.setText(bean.getName());
        // Visibility is set in both cases, so a recycled row does not keep an earlier row's check
        // mark.
        holder.imv_check.setVisibility(bean.getCheck() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView imv_check;
    }
}
