/*
 * A ListView adapter built on ListBaseAdapter, which supplies inflater, datas and mContext. Rows
 * are recycled through a ViewHolder stored in the view tag. Both actions pass the child's id
 * String to callbacks that are read at click time, so they may be set after rows are built.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.parent.entity.DefaultChild;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 家长绑定的学生列表：默认学生显示"默认"，其他可"设为默认"；都可"解除绑定"。回调的内容为学生 id
 */
public class ChildListAdapter extends ListBaseAdapter<DefaultChild> {
    private TextCallBackListener callBack;
    private TextCallBackListener moveCallBack;

    public ChildListAdapter(Context context, List<DefaultChild> datas) {
        super(context, datas);
    }

    /**
     * 设为默认
     */
    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    /**
     * 解除绑定
     */
    public void setMoveCallBack(TextCallBackListener moveCallBack) {
        this.moveCallBack = moveCallBack;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.parent_i_child, viewGroup, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.parent_i_child_name);
            holder.tv_class = (TextView) convertView.findViewById(R.id.parent_i_child_class);
            holder.tv_default = (TextView) convertView.findViewById(R.id.parent_i_child_default);
            holder.tv_remove = (TextView) convertView.findViewById(R.id.parent_i_child_remove);
            convertView.setTag(holder);
        }
        // The holder is re-read from the tag for new and recycled rows alike, so the code below
        // works on both.
        holder = (ViewHolder) convertView.getTag();

        // The child is final so the click listeners created below capture this row's child.
        final DefaultChild child = datas.get(i);
        // Null names and class names become empty text, so a recycled row never shows the previous
        // child's values.
        holder.tv_name.setText(child.getName() == null ? "" : child.getName());
        holder.tv_class.setText(child.getClassName() == null ? "" : child.getClassName());
        if (child.isIfDefault()) {
            holder.tv_default.setText("默认");
            holder.tv_default.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
            // The listener is cleared because a recycled row may still hold one from a non-default
            // child; without this, tapping "默认" would fire callBack.
            holder.tv_default.setOnClickListener(null);
        } else {
            holder.tv_default.setText("设为默认");
            holder.tv_default.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            holder.tv_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no callback has been set, the click is ignored.
                    if (callBack != null) {
                        callBack.onSuccess(child.getId());
                    }
                }
            });
        }
        // The remove listener is replaced on every bind, so it always reports the child currently
        // shown.
        holder.tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moveCallBack != null) {
                    moveCallBack.onSuccess(child.getId());
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_class;
        TextView tv_default;
        TextView tv_remove;
    }
}
