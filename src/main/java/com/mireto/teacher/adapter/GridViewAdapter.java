/*
 * Backs a drag-reorderable grid of study tags, where each cell shows a subject name, an image and,
 * in edit mode, a modify icon. The grid's drag support calls onItemMoved to reorder the adapter's
 * own list. getmDatas hands that same list back so callers can read the new order. setEdit
 * switches the modify icon on or off for all cells. A tap on that icon passes the cell's entity to
 * the callback set by setCallBack, if one is set.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;
import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter implements OnItemMovedListener {
    private Context mContext;
    private List<StudyTagEntity> mDatas = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean isEdit;
    private TextCallBackListener callBack;

    public GridViewAdapter(Context context, List<StudyTagEntity> dataList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mDatas.addAll(dataList);
    }

    public void setData(List<StudyTagEntity> dataList) {
        mDatas.clear();
        mDatas.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public StudyTagEntity getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Removing and then inserting moves one item and shifts the rest: for [A, B, C, D] with
        // from 0 and to 2, removal gives [B, C, D] and insertion gives [B, C, A, D]. A to index
        // past the shrunken size throws.
        StudyTagEntity s = mDatas.remove(from);
        mDatas.add(to, s);
    }

    @Override
    public boolean isFixed(int position) {
        //返回true的时候，这个位置的Item就不能被拖动改变位置
        return false;
    }

    public List<StudyTagEntity> getmDatas() {
        // Returns the live backing list, not a copy, so changes made through it alter what the
        // grid shows on its next redraw.
        return mDatas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_grid_edit, null);
            holder.image = (ImageView) convertView.findViewById(R.id.edu_v_imv_item);
            holder.imv_modify = (ImageView) convertView.findViewById(R.id.edu_v_imv_modify);
            holder.tv_item = (TextView) convertView.findViewById(R.id.edu_v_tv_item);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final StudyTagEntity entity = mDatas.get(position);
        // An empty or null subject name writes an empty string, clearing any text a recycled cell
        // still holds.
        if (!TextUtils.isEmpty(entity.getSubjectName())) {
            holder.tv_item.setText(entity.getSubjectName());
        } else {
            holder.tv_item.setText("");
        }
        // The image comes from the first of these that applies: a non-empty URL loaded through
        // GlideLoadUtils, a non-zero resource id, or the default type image. Each branch sets an
        // image, so a recycled cell never keeps its old one.
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getImageUrl(), holder.image);
        } else if (entity.getImageRes() != 0) {
            holder.image.setImageResource(entity.getImageRes());
        } else {
            holder.image.setImageResource(R.mipmap.edu_type_default);
        }
        if (isEdit) {
            holder.imv_modify.setVisibility(View.VISIBLE);
        } else {
            holder.imv_modify.setVisibility(View.GONE);
        }
        // The listener is rebound on each bind, so it reports this position's entity. Without a
        // callback the tap does nothing.
        holder.imv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callBack) {
                    callBack.onSuccess(entity);
                }
            }
        });
        return convertView;
    }

    public void setEdit(boolean edit) {
        // Redraws so every visible cell picks up the new icon visibility at once.
        isEdit = edit;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView image;
        ImageView imv_modify;
        TextView tv_item;
    }

    public void setCallBack(TextCallBackListener listener) {
        this.callBack = listener;
    }
}
