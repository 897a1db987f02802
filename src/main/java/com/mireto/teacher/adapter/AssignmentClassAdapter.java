package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.entity.ChangeClassEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 布置作业：已选班级列表
 */
public class AssignmentClassAdapter extends BaseAdapter {

    private List<ChangeClassEntity> datas = new ArrayList<>();
    private LayoutInflater inflater;

    public AssignmentClassAdapter(Context context, List<ChangeClassEntity> list) {
        this.datas.addAll(list);
        this.inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<ChangeClassEntity> list) {
        this.datas.clear();
        this.datas.addAll(list);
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tea_i_text_check, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tea_i_text);
        tv_name.setText(datas.get(position).getClassName());
        return convertView;
    }
}
