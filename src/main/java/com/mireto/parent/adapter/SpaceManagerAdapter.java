/*
 * A grid adapter on ListBaseAdapter that recycles rows through a tagged ViewHolder. For each
 * EduUser it fills the name, shows the owner mark only when isOwner is true, and loads the avatar
 * through GlideLoadUtils. A default image is used when the avatar URL is empty.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.parent.entity.EduUser;

import java.util.List;

/**
 * 人人通管理员宫格：头像、姓名，创建者加标记
 */
public class SpaceManagerAdapter extends ListBaseAdapter<EduUser> {

    public SpaceManagerAdapter(Context context, List<EduUser> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.parent_i_space_manager_grid, viewGroup, false);
            holder.imv_photo = (ImageView) convertView.findViewById(R.id.parent_i_manager_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.parent_i_manager_name);
            holder.tv_owner = (TextView) convertView.findViewById(R.id.parent_i_manager_owner);
            convertView.setTag(holder);
        }
        // Re-read for both new and recycled views so the binding below always has a holder.
        holder = (ViewHolder) convertView.getTag();

        EduUser user = datas.get(i);
        holder.tv_name.setText(user.getName() == null ? "" : user.getName());
        // GONE is set explicitly so a recycled cell does not keep the mark from a previous owner.
        holder.tv_owner.setVisibility(user.isOwner() ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(user.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, user.getHeadUrl(), holder.imv_photo);
        } else {
            // The placeholder is set explicitly so a recycled cell does not keep the previous
            // user's photo.
            holder.imv_photo.setImageResource(R.mipmap.edu_photo);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imv_photo;
        TextView tv_name;
        TextView tv_owner;
    }
}
