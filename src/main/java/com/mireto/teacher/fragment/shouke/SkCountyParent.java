/*
 * Shows a top-level resource row that owns child resource rows. initChildList turns the resource's
 * child list into SkAreaItem rows with this group as parent. onExpand splices them into the
 * adapter's list just below this row. onBindViewHolder shows the name, type icon, child count and
 * expand arrow. A tap acts only when the resource has no children: it sends the same resource
 * change command as a child row, plus the image URL list for "group" resources.
 */
package com.mireto.teacher.fragment.shouke;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.manager.ItemManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.student.entity.SkResource;
import com.mireto.teacher.entity.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
 * @description: 父类
 */
public class SkCountyParent extends TreeItemGroup<SkResource> {
    @Override
    public List<TreeItem> initChildList(SkResource data) {
        // Each child SkChildResource becomes one SkAreaItem whose parent is this group.
        return ItemHelperFactory.createTreeItemList(data.getSkChildResource(),
                SkAreaItem.class, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_resource;
    }

    @Override
    protected void onExpand() {
        ItemManager itemManager = this.getItemManager();
        // Without an item manager, nothing is inserted and no refresh happens.
        if (itemManager != null) {
            int positionStart = itemManager.getItemPosition(this);
            List<TreeItem> itemList = itemManager.getAdapter().getDatas();
            //插入item
            itemList.addAll(positionStart + 1, this.getExpandChild());
            //刷新
            itemManager.getAdapter().notifyItemRangeInserted(positionStart + 1, this.getExpandChild().size());
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {
        TextView tv_content = holder.getTextView(R.id.label_expand_child);
        TextView tv_num = holder.getTextView(R.id.edu_i_tv_percent);
        ImageView imv_arrow = holder.getImageView(R.id.iv_indicator);
        String type = data.getType();
        if (TextUtils.equals(type, "read")) {
            tv_content.setText("同步点读");
        } else {
            tv_content.setText(data.getOrigName());
        }
        if (!TextUtils.isEmpty(type)) {
            Drawable drawable;
            int res = Dictionary.getResImage(type);
            drawable = ContextCompat.getDrawable(MyApplication.getAppContext(), res);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tv_content.setCompoundDrawables(drawable, null, null, null);
        } else {
            // With no type no icon is shown, and the name set above is kept.
            tv_content.setCompoundDrawables(null, null, null, null);
        }

        // A null or empty child list shows no count and hides the arrow with INVISIBLE, so it
        // still keeps its space in the layout. With 3 children the count reads "3" and the arrow
        // is visible.
        if (data.getSkChildResource() == null || data.getSkChildResource().isEmpty()) {
            tv_num.setText("");
            imv_arrow.setVisibility(View.INVISIBLE);
        } else {
            tv_num.setText("" + data.getSkChildResource().size());
            imv_arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        // Rows with children do nothing here on tap; only leaf resources send a command.
        if (data.getSkChildResource() == null || data.getSkChildResource().isEmpty()) {
            SkResource skResource = data;
            Command command = new Command("Android", "ROLE_TEACHER",
                    System.currentTimeMillis(),
                    "resource", "change");
            command.setResourceId(skResource.getId());
            // The list starts empty rather than null. Only a "group" resource replaces it with its
            // URL list.
            List<PhotoModel> list = new ArrayList<>();
            if (TextUtils.equals(skResource.getType(), "group")) {
                // Same mapping as the child row: "group" becomes attType "image" with a
                // group-flagged Remarks, and other types pass through unchanged.
                command.setAttType("image");
                Remarks remarks = new Remarks(data.getTagId());
                remarks.setGroup(true);
                command.setRemarks(remarks);
                list = skResource.getUrlList();

            } else {
                command.setAttType(skResource.getType());
                command.setRemarks(new Remarks(data.getTagId()));
            }

            //发送
            EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(echoModel);
            SpaceUtil.pushMessage("/app/teaching/resource/command", json);
            // Unlike the child row, this event always carries a non-null list, which is empty for
            // non-group resources.
            EventBus.getDefault().post(new CommentEvent(command, list, data.getTagId(), true));
        }
    }

}
