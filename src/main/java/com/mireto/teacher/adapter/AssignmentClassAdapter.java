/*
 * Shows the classes chosen for an assignment, one class name per row, using the shared
 * text-with-check row layout; the list and the inflater come from ListBaseAdapter.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.teacher.entity.ChangeClassEntity;

import java.util.List;

/**
 * 布置作业：已选班级列表
 */
public class AssignmentClassAdapter extends ListBaseAdapter<ChangeClassEntity> {

    public AssignmentClassAdapter(Context context, List<ChangeClassEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered, and the name view is looked up
        // again on every call because no holder is kept.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tea_i_text_check, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tea_i_text);
        tv_name.setText(datas.get(position).getClassName());
        return convertView;
    }
}
