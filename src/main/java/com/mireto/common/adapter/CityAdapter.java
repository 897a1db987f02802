/*
 * Shows a list of AreaModel entries as tappable rows in a RecyclerView, with one placeholder row
 * while the list is empty. getItemCount reports one row for an empty list, and getItemViewType
 * tags that row with VIEW_TYPE. onCreateViewHolder then inflates the empty layout for it, and
 * onBindViewHolder passes the loading flag to that holder. A tap on a data row hands its AreaModel
 * to the listener set through setCallBcak, which is read at tap time and so may be set after
 * binding.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds copies of the caller's entries, so later changes to the caller's list show up only
     * after setDatas.
     */
    private List<AreaModel> mDatas = new ArrayList<>();
    /**
     * Negative, so it never equals the type 0 that the base class returns for data rows.
     */
    private static final int VIEW_TYPE = -1;
    private TextCallBackListener callBcak;
    private boolean showLoading;

    public CityAdapter(Context mContext, List<AreaModel> mDatas) {
        this.mContext = mContext;
        this.mDatas.addAll(mDatas);
    }

    public void setDatas(List<AreaModel> mDatas) {
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row for the placeholder: size 0 gives 1, size 3 gives 3.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            MyEmptyHolder holder = new MyEmptyHolder(view);
            return holder;
        }

        view = inflater.inflate(R.layout.edu_i_city_area, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The branch goes by holder type, because with an empty list position 0 is the placeholder
        // and mDatas.get(0) would fail.
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            AreaModel model = mDatas.get(i);
            //标题
            SpaceUtil.initText(holder.tv_title, model.getName());
            //是否为最后一个控制下边线
            if (i == mDatas.size() - 1) {
                // Holders are reused, so both branches set the background; the last row drops the
                // underline drawable for plain white.
                holder.linearLayout.setBackground(null);
                holder.linearLayout.setBackgroundColor(0xffffffff);
            } else {
                holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_underline_bg));
            }
            //点击
            setClick(holder, model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    /**
     * Called on every bind, replacing the listener left by the holder's previous position with one
     * bound to this model.
     */
    private void setClick(final MyHolder holder, final AreaModel model) {
        //点击
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callBcak) {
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
        // Only turning loading off triggers a redraw; turning it on just stores the flag for the
        // next bind of the placeholder.
        if (!showLoading) {
            notifyDataSetChanged();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        TextView tv_title;
        ImageView imv_right;

        public MyHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a LinearLayout, since itemView is cast directly.
            linearLayout = (LinearLayout) itemView;
            imv_right = (ImageView) itemView.findViewById(R.id.edu_v_imv_arrowright);
            tv_title = (TextView) itemView.findViewById(R.id.edu_v_tv_left);
        }
    }
}
