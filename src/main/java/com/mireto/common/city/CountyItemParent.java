/*
 * Binds a resource row that may also be a group, with its children built by the tree library's
 * item factory from the resource's child list. The label and icon follow the same type rules as
 * the leaf rows. The count label and arrow appear only when children exist. A tap opens the
 * resource as media only when it has no children; otherwise the tap is left to the group's expand
 * handling.
 */
package com.mireto.common.city;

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
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.Dictionary;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.util.TeachUtil;

import java.util.List;

public class CountyItemParent extends TreeItemGroup<EduResource> {
    @Override
    public List<TreeItem> initChildList(EduResource data) {
        // Each child resource becomes a tree item with this group passed as its parent.
        return ItemHelperFactory.createItems(data.getChildResource(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_resource;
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
        // Without a type no icon is shown, and the content label is kept.
        if (!TextUtils.isEmpty(type)) {

            int res=Dictionary.getResImage(type);
            Drawable drawable = ContextCompat.getDrawable(MyApplication.getAppContext(), res);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_content.setCompoundDrawables(drawable, null, null, null);
        } else {
            tv_content.setCompoundDrawables(null, null, null, null);
        }

        // A null list and an empty list are treated alike: the count is blank, and INVISIBLE
        // rather than GONE keeps the arrow's space in the layout.
        if(data.getChildResource() == null|| data.getChildResource().isEmpty()){
            tv_num.setText("");
            imv_arrow.setVisibility(View.INVISIBLE);
        }else{
            // The count is the number of direct children, e.g. three child resources show "3".
            tv_num.setText(""+data.getChildResource().size());
            imv_arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        // This uses the same empty test as the binding, so only a row drawn without an arrow
        // launches media.
        if(data.getChildResource() == null|| data.getChildResource().isEmpty()) {
            TeachUtil.jumpToMedia(MyApplication.getAppContext(), data);
        }
    }
}
