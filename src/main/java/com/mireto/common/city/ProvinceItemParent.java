/*
 * Builds the grouping rows of a book's content tree, where each BookContent becomes an expandable
 * row with CountyItemParent children made from its resources. On expansion the children are
 * inserted straight into the adapter's shared data list after this row, and the insert is
 * notified. When the only resource is not a group, the row does not expand and a tap opens that
 * resource instead. Binding styles the row by its level: 0 hides the content, and 1, 2, 3 and
 * deeper change the index, text size and indent. It also styles the row by whether any resources
 * exist.
 */
package com.mireto.common.city;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.manager.ItemManager;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.util.TeachUtil;

import java.util.List;

public class ProvinceItemParent extends TreeItemGroup<BookContent> {
    @Override
    public List<TreeItem> initChildList(BookContent data) {
        return ItemHelperFactory.createTreeItemList(data.getResources(), CountyItemParent.class, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_group_indicator;
    }

    @Override
    protected void onExpand() {
        // A lone resource whose type lacks "group" is never expanded, because onClick opens it
        // directly and the row acts as a leaf.
        if (data.getResources() != null && data.getResources().size() == 1) {
            if (!data.getResources().get(0).getType().contains("group")) {
                return;
            }
        }
        ItemManager itemManager = getItemManager();
        if (null != itemManager) {
            int position = itemManager.getItemPosition(this);
            // The adapter's list is changed in place, with children going right after this row.
            // For example, a row at position 4 with three children fills positions 5 to 7. The
            // notify call must use the same start and count so the view stays in step with the
            // list.
            List tempList = itemManager.getAdapter().getDatas();
            tempList.addAll(position + 1, getExpandChild());
            itemManager.getAdapter().notifyItemRangeInserted(position + 1, getExpandChild().size());
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {
        TextView tv_index = holder.getTextView(R.id.edu_i_tv_index);
        TextView tv_content = holder.getTextView(R.id.edu_i_tv_content);
        TextView tv_percent = holder.getTextView(R.id.edu_i_tv_percent);
        ImageView img_arrow = holder.getImageView(R.id.iv_indicator);
        // Level 0 hides the content container, and any higher level shows it again, because a
        // recycled holder may still be hidden from an earlier level-0 bind.
        if (data.getLevel() >= 1) {
            holder.setVisible(R.id.edu_i_ll_language_content, true);
        }
        if (data.getLevel() == 0) {
            holder.setVisible(R.id.edu_i_ll_language_content, false);

        } else if (data.getLevel() == 1) {
            holder.setVisible(R.id.edu_i_tv_index, false);
            tv_content.setText(data.getName());
            tv_content.setTextSize(12);
            tv_content.setPadding(DensityUtil.dip2px(MyApplication.getAppContext(), 15), 0, 0, 0);

        } else if (data.getLevel() == 2) {
            // At level 2 the index text is set but stays invisible, still taking its space in the
            // layout.
            tv_index.setVisibility(View.INVISIBLE);
            tv_index.setText(String.valueOf(data.getPosition()));
            tv_content.setText(data.getName());
            tv_content.setTextSize(14);
            tv_content.setPadding(0, 0, 0, 0);
        } else if (data.getLevel() >= 3) {
            tv_index.setVisibility(View.INVISIBLE);
            tv_index.setText("");
            tv_content.setText("·  " + data.getName());
            tv_content.setTextSize(13);
            tv_content.setPadding(0, 0, 0, 0);
        }
        int percentCount = 0;
        if (data.getResources() != null) {
            percentCount = data.getResources().size();
        }
        // With no resources the arrow is hidden. Level 2 then shows "0" on white, level 1 shows no
        // count, and all other levels show "0" on material_danyuan.
        if (percentCount == 0) {
            img_arrow.setVisibility(View.INVISIBLE);
            if (data.getLevel() == 2) {
                tv_percent.setText(percentCount + "");
                holder.setBackgroundColor(R.id.edu_i_ll_language_content, Color.WHITE);
            } else if (data.getLevel() == 1) {
                tv_percent.setText("");
                holder.setBackgroundColor(R.id.edu_i_ll_language_content, ContextCompat.
                        getColor(MyApplication.getAppContext(), R.color.material_danyuan));
            } else {
                tv_percent.setText(percentCount + "");
                holder.setBackgroundColor(R.id.edu_i_ll_language_content, ContextCompat.
                        getColor(MyApplication.getAppContext(), R.color.material_danyuan));
            }

        } else {
            // With resources the count is shown, e.g. five resources show "5". The background
            // becomes tranpant_bg_selector for level 2 and edu_light_bg_selector otherwise.
            tv_percent.setText(percentCount + "");
            img_arrow.setVisibility(View.VISIBLE);
            if (data.getLevel() == 2) {
                holder.setBackgroundRes(R.id.edu_i_ll_language_content, R.drawable.tranpant_bg_selector);
            } else {
                holder.setBackgroundRes(R.id.edu_i_ll_language_content, R.drawable.edu_light_bg_selector);
            }

        }

    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        // This mirrors the onExpand test, so only a single non-group resource is opened on tap and
        // all other rows rely on expansion.
        if (data.getResources() != null && data.getResources().size() == 1) {
            if (!data.getResources().get(0).getType().contains("group")) {
                TeachUtil.jumpToMedia(MyApplication.getAppContext(), data.getResources().get(0));
            }
        }
    }
}
