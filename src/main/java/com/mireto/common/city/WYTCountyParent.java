/*
 * Row for one video resource: it shows the resource name with a fixed video label, and a click
 * opens the player screen for that resource.
 */
package com.mireto.common.city;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.teacher.activity.ExoJyplayerActivity;
import com.mireto.teacher.entity.WYTResource;

/**
 * 视频行，点击播放
 */
public class WYTCountyParent extends TreeItem<WYTResource> {

    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_child_res;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {
        TextView tv_content = holder.getTextView(R.id.label_expand_child);
        tv_content.setText(data.getName());
        holder.setText(R.id.label_expand_type, "视频");
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        // The intent is started from the application context rather than an activity, and Android
        // needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        Intent intent = new Intent(MyApplication.getAppContext(), ExoJyplayerActivity.class);
        // The three extras are keyed by string literals, so renaming a key here needs the same
        // change wherever the player reads it.
        intent.putExtra("vkid", data.getId());
        intent.putExtra("vkname", data.getVkname());
        intent.putExtra("name", data.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getAppContext().startActivity(intent);
    }
}
