/*
 * Shows one child resource row in the teaching tree, and on tap tells the classroom to switch to
 * that resource. onBindViewHolder fills the label and type icon from the row's SkChildResource
 * data. onClick builds a Command and wraps it in an EchoModel keyed by the shared
 * SpaceUtil.classRoomId. It pushes the Gson JSON to the resource command channel, then posts the
 * same command locally as a CommentEvent on the EventBus.
 */
package com.mireto.teacher.fragment.shouke;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.student.entity.SkChildResource;

import org.greenrobot.eventbus.EventBus;

/*
 * @description: 课程节点（子节点）
 */
public class SkAreaItem extends TreeItem<SkChildResource> {
    @Override
    public int getLayoutId() {
        return R.layout.edu_i_expand_child_res;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {
        TextView tv_content = holder.getTextView(R.id.label_expand_child);
        TextView tv_type = holder.getTextView(R.id.label_expand_type);
        String type = data.getType();
        // A "read" resource shows a fixed label instead of its file name; every other type,
        // including null, shows getOrigName.
        if (TextUtils.equals(type, "read")) {
            tv_content.setText("同步点读");
        } else {
            tv_content.setText(data.getOrigName());
        }
        // Rows are recycled, so the empty-type branch must clear both the type text and the icon,
        // or a previous row's values would remain.
        if (!TextUtils.isEmpty(type)) {
            tv_type.setText(Dictionary.getResType(type));
            Drawable drawable;
            int res = Dictionary.getResImage(type);
            drawable = ContextCompat.getDrawable(MyApplication.getAppContext(), res);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tv_content.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.setText(R.id.label_expand_type, "");
            tv_content.setCompoundDrawables(null, null, null, null);
        }

    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        SkChildResource skResource = data;
        Command command = new Command("Android", "ROLE_TEACHER",
                System.currentTimeMillis(),
                "resource", "change");
        command.setResourceId(skResource.getId());
        // A "group" resource is sent as attType "image" with a group-flagged Remarks. Any other
        // type, e.g. "video", is sent with attType "video" and a plain Remarks carrying the tag
        // id.
        if (TextUtils.equals(skResource.getType(), "group")) {
            command.setAttType("image");
            Remarks remarks = new Remarks(data.getTagId());
            remarks.setGroup(true);
            command.setRemarks(remarks);
        } else {
            command.setAttType(skResource.getType());
            command.setRemarks(new Remarks(data.getTagId()));
        }
        //发送
        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(echoModel);
        SpaceUtil.pushMessage("/app/teaching/resource/command", json);
        // The local event carries a null image list, unlike the parent row, which passes a list.
        EventBus.getDefault().post(new CommentEvent(command, null, data.getTagId(), true));
    }

}
