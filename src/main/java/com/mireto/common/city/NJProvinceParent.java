/*
 * Group row for one grade in the class-picking tree: its children are built from the grade's class
 * list, and its bound view shows the grade name and the number of classes.
 */
package com.mireto.common.city;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.mireto.R;
import com.mireto.teacher.entity.TestNjClass;

import java.util.List;

/**
 * 年级行，展开后每个班级是一个 NJCountyParent 子行
 */
public class NJProvinceParent extends TreeItemGroup<TestNjClass> {

    @Override
    public List<TreeItem> initChildList(TestNjClass data) {
        // The factory wraps each class entity in an NJCountyParent and links it to this group, so
        // expanding the grade shows one row per class.
        return ItemHelperFactory.createTreeItemList(data.getClasslist(), NJCountyParent.class, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_group_indicator;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {
        TextView tv_index = holder.getTextView(R.id.edu_i_tv_index);
        TextView tv_content = holder.getTextView(R.id.edu_i_tv_content);
        TextView tv_percent = holder.getTextView(R.id.edu_i_tv_percent);
        ImageView img_arrow = holder.getImageView(R.id.iv_indicator);
        // Grade rows do not use the index column, so it is hidden.
        tv_index.setVisibility(View.GONE);
        tv_content.setText(data.getName());
        // 班级数，没有班级时不显示箭头
        int count = data.getClasslist().size();
        tv_percent.setText(String.valueOf(count));
        img_arrow.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
