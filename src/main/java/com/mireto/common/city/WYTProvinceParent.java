/*
 * Builds expandable rows for a WYTContent tree, with WYTCountyParent children made from the
 * content's videos. On expansion the children are inserted into the adapter's shared list right
 * after this row. The binding follows the same level and count rules as the book rows but counts
 * videos instead of resources. A row with exactly one video does not expand; a tap on it starts
 * ExoJyplayerActivity and passes that video's id, vkname and name as extras.
 */
package com.mireto.common.city;

import android.content.Intent;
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
import com.mireto.teacher.activity.ExoJyplayerActivity;
import com.mireto.teacher.entity.WYTContent;
import com.mireto.teacher.entity.WYTResource;

import java.util.List;

public class WYTProvinceParent extends TreeItemGroup<WYTContent> {
    @Override
    public List<TreeItem> initChildList(WYTContent data) {
        return ItemHelperFactory.createTreeItemList(data.getVideos(), WYTCountyParent.class, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_group_indicator;
    }

    @Override
    protected void onExpand() {
        // Unlike the book rows, any single video blocks expansion whatever its type, which matches
        // the onClick test below.
        if (data.getVideos() != null && data.getVideos().size() == 1) {
            return;
        }
        ItemManager itemManager = getItemManager();
        if (null != itemManager) {
            int position = itemManager.getItemPosition(this);
            List tempList = itemManager.getAdapter().getDatas();
            // The insert happens in place: a row at position 2 with four videos puts its children
            // at positions 3 to 6. The notify range must match this insert.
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
        // The container is shown again for level 1 and above, since a recycled holder may still be
        // hidden from a level-0 bind.
        if (data.getLevel() >= 1) {
            holder.setVisible(R.id.edu_i_ll_language_content, true);
        }
        if (data.getLevel() == 0) {
            holder.setVisible(R.id.edu_i_ll_language_content, false);
        } else if (data.getLevel() == 1) {
            // Level 1 hides the index completely and indents the title by 15 dp, which DensityUtil
            // converts to pixels.
            holder.setVisible(R.id.edu_i_tv_index, false);
            tv_content.setText(data.getName());
            tv_content.setTextSize(12);
            tv_content.setPadding(DensityUtil.dip2px(MyApplication.getAppContext(), 15), 0, 0, 0);

        } else if (data.getLevel() == 2) {
            tv_index.setVisibility(View.INVISIBLE);
            tv_index.setText(String.valueOf(data.getPosition()));
            tv_content.setText(data.getName());
            tv_content.setTextSize(14);
            tv_content.setPadding(0, 0, 0, 0);
        } else if (data.getLevel() >= 3) {
            // Level 3 and deeper blank the index and put a middle dot before the name.
            tv_index.setVisibility(View.INVISIBLE);
            tv_index.setText("");
            tv_content.setText("·  " + data.getName());
            tv_content.setTextSize(13);
            tv_content.setPadding(0, 0, 0, 0);
        }
        int percentCount = 0;
        if (data.getVideos() != null) {
            percentCount = data.getVideos().size();
        }
        // With no videos there is no arrow. Level 2 shows "0" on white, level 1 shows nothing on
        // material_danyuan, and level 0 or level 3 and up show "0" on material_danyuan.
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
            // Any videos show their count with the arrow, e.g. two videos show "2".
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
        // A null list or several videos do nothing on tap, and several videos are reached by
        // expanding instead.
        if (data.getVideos() != null && data.getVideos().size() == 1) {
            WYTResource wytResource = data.getVideos().get(0);
            // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required
            // for startActivity to work from it.
            Intent intent = new Intent(MyApplication.getAppContext(), ExoJyplayerActivity.class);
            intent.putExtra("vkid", wytResource.getId());
            intent.putExtra("vkname", wytResource.getVkname());
            intent.putExtra("name", wytResource.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }

    }
}
