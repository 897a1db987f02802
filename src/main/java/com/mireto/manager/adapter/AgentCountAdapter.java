/*
 * Shows AreaModel rows, each with its name and sum, in a RecyclerView, and passes a tapped row's
 * model to the listener set through setCallBcak. When the list is empty it reports one placeholder
 * item of type VIEW_TYPE, which onCreateViewHolder turns into an empty-state holder and
 * onBindViewHolder feeds with the showLoading flag. setDatas replaces the whole list and redraws
 * it, while setShowLoading redraws only when loading is switched off.
 */
package com.mireto.manager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class AgentCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list: the constructor and setDatas copy the caller's items into it, so
     * adding to or removing from the caller's list later does not change what is shown.
     */
    private List<AreaModel> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    /**
     * Read once from the constructor's context, and later applied as the width of every row.
     */
    private int screenWidth;
    //加载更多标识
    private boolean showLoading;

    public AgentCountAdapter(Context context, List<AreaModel> datas) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        this.mContext = context;
        // datas must not be null, since ArrayList.addAll throws on a null collection.
        this.mDatas.addAll(datas);
    }

    /**
     * 设置数据源
     */
    public void setDatas(List<AreaModel> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one position, which is filled by the empty-state placeholder.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    private static final int VIEW_TYPE = -1;

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            // -1 marks the placeholder; real rows use the default type 0 from super, so only these
            // two types ever reach onCreateViewHolder.
            return VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //缺省状态
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty,
                    parent, false);
            MyEmptyHolder holder = new MyEmptyHolder(view);
            return holder;
        }
        // The root of this layout must be a LinearLayout, because MyHolder casts the item view to
        // one.
        View view = inflater.inflate(R.layout.edu_i_agent_count, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            // Only reached when mDatas is non-empty, so position is a valid index here.
            final AreaModel model = mDatas.get(position);

            SpaceUtil.initText(holder.tv_title, model.getName());
            SpaceUtil.initText(holder.tv_content, model.getSum() + "");

            ViewGroup.LayoutParams params = holder.linearLayout.getLayoutParams();
            // Set on every bind: the full screen width from the constructor, and a height of 48
            // converted by DensityUtil.dip2px.
            params.width = screenWidth;
            params.height = DensityUtil.dip2px(mContext, 48);

            holder.linearLayout.setLayoutParams(params);

            //点击事件
            setClick(holder, model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // Hands the current loading flag to the placeholder, which decides what it shows.
            holder.InitLoad(mContext, showLoading);
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_right;
        TextView tv_title;
        TextView tv_content;

        public MyHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            imv_right = (ImageView) convertView.findViewById(R.id.edu_v_imv_arrowright);

            tv_title = (TextView) convertView.findViewById(R.id.edu_v_tv_left);
            tv_content = (TextView) convertView.findViewById(R.id.edu_v_tv_content);
        }
    }

    private void setClick(final MyHolder holder,final AreaModel model) {
        // A new listener is set on each bind, so a recycled row reports the model at its current
        // position, not one it showed before.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBcak != null) {
                    callBcak.onSuccess(model);
                }
            }
        });
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Turning loading on only stores the flag for the next bind; turning it off refreshes at once
     * so the placeholder is rebound with the new value.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        if (!showLoading) {
            notifyDataSetChanged();
        }
    }
}
