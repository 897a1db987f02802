/*
 * Shows a list of book resources, each with title, author, description and cover image, or one
 * placeholder row when the list is empty. Author, description and cover are read from the
 * resource's CombineInfo, and the cover is loaded through GlideLoadUtils. Tapping a row hands its
 * EduResource to the TextCallBackListener. setShowLoading redraws the list when loading ends, so
 * the placeholder leaves its loading state.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.entity.CombineInfo;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class VacaBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<EduResource> mDatas = new ArrayList<>();
    private TextCallBackListener callBcak;
    private boolean showLoading;
    /**
     * Placeholder type; a non-empty list uses the default type 0 for every row.
     */
    private static final int VIEW_TYPE = -1;

    public VacaBookAdapter(Context context, List<EduResource> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<EduResource> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With an empty list this returns 1 so the placeholder row is shown.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        //通过判断显示类型，来创建不同的View
        if (mDatas.size() <= 0) {
            return (VIEW_TYPE);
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
            View view = inflater.inflate(R.layout.edu_i_vaca_book, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final EduResource model = mDatas.get(position);
            SpaceUtil.initText(holder.tv_title, model.getOrigName());
            CombineInfo info = model.getCombineInfo();
            // Author, description and cover all come from the combine info. Without it they are
            // cleared.
            if (info != null) {
                SpaceUtil.initText(holder.tv_author, info.getAuthor());
                SpaceUtil.initText(holder.tv_desc, info.getDescription());
                GlideLoadUtils.getInstance().glideLoad(mContext, info.getCover(), holder.image);
            } else {
                holder.tv_author.setText("");
                holder.tv_desc.setText("");
                // Clearing cancels any load still pending for this recycled image view, so it
                // cannot later fill in the cover of the item bound before.
                Glide.clear(holder.image);
                holder.image.setImageDrawable(null);
            }
            setClick(holder, model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    private void setClick(MyHolder holder, final EduResource model) {
        // The listener captures this bind's model, so a recycled holder reports the item it now
        // shows.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBcak != null) {
                    callBcak.onSuccess(model);
                }
            }
        });
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // Only switching loading off refreshes the list; switching it on waits for a later refresh
        // to show the loading placeholder.
        if(!showLoading){
            notifyDataSetChanged();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tv_title, tv_author, tv_desc;
        ImageView image;

        public MyHolder(View convertView) {
            super(convertView);
            // The item layout's root is cast to LinearLayout and serves as the click target.
            linearLayout = (LinearLayout) convertView;
            image = (ImageView) convertView.findViewById(R.id.edu_i_book_image);
            tv_title = (TextView) convertView.findViewById(R.id.edu_i_book_title);
            tv_author = (TextView) convertView.findViewById(R.id.edu_i_book_author);
            tv_desc = (TextView) convertView.findViewById(R.id.edu_i_book_desc);
        }
    }
}
