/*
 * Binds one class row of a grade tree: the row shows the class name, and when the class entity is
 * checked it also shows a selected label and uses the highlight color; otherwise the label is
 * cleared and the name uses the normal color.
 */
package com.mireto.common.city;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mireto.R;
import com.mireto.teacher.entity.TestNjChild;

/**
 * 班级行，选中的班级显示“已选”
 */
public class NJCountyParent extends TreeItem<TestNjChild> {

    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_child_res;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {
        TextView tv_content = holder.getTextView(R.id.label_expand_child);
        TextView tv_type = holder.getTextView(R.id.label_expand_type);
        tv_content.setText(data.getName());
        if (data.isCheck()) {
            tv_type.setText("已选");
            tv_content.setTextColor(Color.parseColor("#27C38C"));
        } else {
            // Both branches set the label text and the text color, because a recycled row view
            // would otherwise keep the previous row's label and color.
            tv_type.setText("");
            tv_content.setTextColor(Color.parseColor("#333333"));
        }
    }

    public TestNjChild getData() {
        return data;
    }
}
