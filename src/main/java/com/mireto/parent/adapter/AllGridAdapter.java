/*
 * Shows StudyTagEntity items in a grid, each as a name and an image. In edit mode each item also
 * gets an add or delete badge, and tapping the badge passes that item's entity to a
 * TextCallBackListener. setEdit switches the mode for every item and redraws, and setCallBack
 * chooses who receives the taps. The adapter keeps its own list of entities, replaced by setDatas.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class AllGridAdapter extends BaseAdapter {
    private List<StudyTagEntity> datas = new ArrayList<>();
    private LayoutInflater inflater;
    private TextCallBackListener callBack;
    private Context mContext;
    private boolean isEdit;

    public AllGridAdapter(Context context, List<StudyTagEntity> mDatas) {
        datas.addAll(mDatas);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setDatas(List<StudyTagEntity> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_grid_edit, null);
            holder.image = (ImageView) convertView.findViewById(R.id.edu_v_imv_item);
            holder.imv_modify = (ImageView) convertView.findViewById(R.id.edu_v_imv_modify);
            holder.tv_item = (TextView) convertView.findViewById(R.id.edu_v_tv_item);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final StudyTagEntity entity = datas.get(position);
        // A null or empty subject name clears the text, so a recycled view does not keep the
        // previous item's name.
        if (!TextUtils.isEmpty(entity.getSubjectName())) {
            holder.tv_item.setText(entity.getSubjectName());
        } else {
            holder.tv_item.setText("");
        }

        // The image source is chosen in order: a non-empty URL is loaded through GlideLoadUtils,
        // else a non-zero resource id is used, else the default type icon.
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getImageUrl(), holder.image);
        } else if (entity.getImageRes() != 0) {
            holder.image.setImageResource(entity.getImageRes());
        } else {
            holder.image.setImageResource(R.mipmap.edu_type_default);
        }

        // In edit mode a checked entity shows the delete badge and an unchecked one shows the add
        // badge. Outside edit mode the badge is GONE, so it cannot be tapped.
        if (isEdit) {
            holder.imv_modify.setVisibility(View.VISIBLE);
            if (entity.isCheck()) {
                holder.imv_modify.setImageResource(R.mipmap.edu_config_del);
            } else {
                holder.imv_modify.setImageResource(R.mipmap.edu_config_add);
            }
        } else {
            holder.imv_modify.setVisibility(View.GONE);
        }

        // Set again on each bind so it captures this position's entity. Taps do nothing until
        // setCallBack has supplied a listener.
        holder.imv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onSuccess(entity);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView tv_item;
        ImageView imv_modify;
    }

    public void setEdit(boolean b) {
        isEdit = b;
        notifyDataSetChanged();
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }
}
