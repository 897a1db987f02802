/*
 * Lists SDFile entries as selectable tiles, and shows one placeholder row when the list is empty.
 * Each tile shows a name, either a type icon or a thumbnail loaded from the file, and a checkbox
 * that mirrors the entity's check flag. Tapping a tile flips that flag and posts a FileAddEvent on
 * the default EventBus, with 0 for a selection and 1 for a deselection, then redraws the list.
 * Item count, view type and holder creation work together so that an empty list shows the empty
 * layout, bound according to showLoading.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.entity.FileAddEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.teacher.callback.TextCallBackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The adapter's own list, but the SDFile objects are shared, so a check flag set on tap is
     * visible to anyone holding the same entity.
     */
    private List<SDFile> mDatas = new ArrayList<>();
    private boolean showLoading;
    private static final int VIEW_TYPE = -1;
    private TextCallBackListener callBcak;

    public FileChildAdapter(Context context, List<SDFile> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<SDFile> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports 1 for an empty list so the placeholder row appears: size 0 gives 1, and size 5
        // gives 5.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an empty list yields VIEW_TYPE, and onCreateViewHolder maps it to MyEmptyHolder.
        // Every other case gets the default type 0 and a MyHolder.
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);

            return new MyEmptyHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_space_file_child, parent, false);

            MyHolder holder = new MyHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final SDFile entity = mDatas.get(position);
            // A file name exactly equal to "read" is shown under a fixed label instead of its own
            // name.
            if (TextUtils.equals(entity.getFileName(), "read")) {
                SpaceUtil.initText(holder.tv_name, "同步点读") ;
            } else {
                SpaceUtil.initText(holder.tv_name, entity.getFileName());
            }

            // A non-empty size picks a type icon from Dictionary, scaled to fit. A null or empty
            // size is treated as an image and loaded from its absolute path with Glide,
            // center-cropped. Both branches set the scale type because a recycled holder keeps the
            // last one used.
            if (!TextUtils.isEmpty(entity.getSize())) {
                holder.imv_res.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.imv_res.setImageResource(Dictionary.getResImage(entity.getType()));
            } else {
                holder.imv_res.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide
                        .with(mContext)
                        .load(Uri.fromFile(new File(entity.getAbsolutePath())))
                        .into(holder.imv_res);
            }
            // The checkbox is set from the entity on each bind. Taps are handled on the row
            // container, not on the checkbox.
            holder.checkBox.setChecked(entity.isCheck());
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped before the event is posted, so subscribers see the new
                    // state. For example, an unchecked file becomes checked and posts
                    // FileAddEvent(entity, 0).
                    boolean check = !entity.isCheck();
                    entity.setCheck(check);
                    if (entity.isCheck()){
                        EventBus.getDefault().post(new FileAddEvent(entity,0));
                    }else {
                        EventBus.getDefault().post(new FileAddEvent(entity,1));
                    }
                    // Redraws every row rather than one position, which also rebinds this row's
                    // checkbox from the updated flag.
                    notifyDataSetChanged();
                }
            });

        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_res;
        TextView tv_name;
        CheckBox checkBox;

        public MyHolder(View convertView) {
            super(convertView);
            // The root view is cast directly, so the item layout's root must stay a LinearLayout.
            linearLayout = (LinearLayout) convertView;

            imv_res = (ImageView) convertView.findViewById(R.id.edu_i_imv_res);
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_tv_res_name);
            checkBox = (CheckBox)convertView.findViewById(R.id.edu_i_file_checkbox);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Read only when the placeholder is bound, and this setter does not notify, so a change shows
     * only after the next bind.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
