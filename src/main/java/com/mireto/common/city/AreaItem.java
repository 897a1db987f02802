/*
 * Binds one leaf row of the resource tree from an EduChildResource. The content label shows a
 * fixed text for the "read" type and the original name for any other type. A non-empty type also
 * adds a type label and a left icon, both looked up in Dictionary. Tapping the row opens the
 * resource through TeachUtil.jumpToMedia with the application context.
 */
package com.mireto.common.city;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.Dictionary;
import com.mireto.student.entity.EduChildResource;
import com.mireto.teacher.util.TeachUtil;

public class AreaItem extends TreeItem<EduChildResource> {
    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_child_res;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {
        TextView tv_content = holder.getTextView(R.id.label_expand_child);
        TextView tv_type = holder.getTextView(R.id.label_expand_type);
        String type = data.getType();
        // TextUtils.equals accepts a null type, so a null type falls through to the original name
        // instead of failing.
        if (TextUtils.equals(type, "read")) {
            tv_content.setText("同步点读");
        } else {
            tv_content.setText(data.getOrigName());
        }
        if (!TextUtils.isEmpty(type)) {
            // A non-empty type gets both a type text and a left icon; a null or empty type clears
            // both.
            tv_type.setText(Dictionary.getResType(type));
            int res=Dictionary.getResImage(type);
            Drawable drawable = ContextCompat.getDrawable(MyApplication.getAppContext(), res);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_content.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.setText(R.id.label_expand_type, "");
            tv_content.setCompoundDrawables(null, null, null, null);
        }

    }
    @Override
    public void onClick(ViewHolder viewHolder) {
        // Every leaf row opens its media on tap, since a leaf has no children to expand.
        TeachUtil.jumpToMedia(MyApplication.getAppContext(),data);
    }
}
