/*
 * Shows groups of student answers, one row per StuAnswerEntity with its name, a head count, a mark
 * when the group is right, and a three-column grid of the group's students run by a nested
 * SKHWGridAdapter. Each row's title colour and bottom bar background come from its position, not
 * from the data. Taps on grid students are forwarded to this adapter's listener only for the group
 * whose key is "answered"; other groups give the grid no listener, which also stops the grid from
 * marking a selection. An empty list gives one MyEmptyHolder placeholder.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.shouke.StuAnswerEntity;

import java.util.ArrayList;
import java.util.List;

public class SKHWChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<StuAnswerEntity> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    private static final int VIEW_TYPE = -1;
    private boolean showLoading;
    private String emptyMsg;

    /**
     * Starts with no rows; data arrives only through setDatas.
     */
    public SKHWChildAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * datas must not be null, since ArrayList.addAll throws on null.
     */
    public void setDatas(List<StuAnswerEntity> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still counts as one item so the placeholder row is shown.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) return VIEW_TYPE;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(view);
        }
        View view = inflater.inflate(R.layout.edu_i_sk_hw_child, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            final MyHolder myHolder = (MyHolder) holder;
            StuAnswerEntity model = mDatas.get(position);
            SpaceUtil.initText(myHolder.tv_title, model.getName());
            // For example a count of 5 shows "5人".
            SpaceUtil.initText(myHolder.tv_content, model.getCount() + "人");
            // The holder keeps its nested adapter across recycling, so this replaces the previous
            // group's students; getUsers() must not be null because the grid copies it with
            // ArrayList.addAll.
            myHolder.adapter.setDatas(model.getUsers());
            if (model.isIfRight()) {
                myHolder.imv_icon.setVisibility(View.VISIBLE);
            } else
                myHolder.imv_icon.setVisibility(View.INVISIBLE);

            // TextUtils.equals handles a null key, which simply falls into the else branch.
            if (TextUtils.equals(model.getKey(), "answered")) {
                myHolder.adapter.setCallBcak(new TextCallBackListener() {
                    @Override
                    public void onSuccess(Object model) {
                        if (callBcak != null)
                            callBcak.onSuccess(model);
                    }
                });
            } else {
                // Reset on every bind so a recycled holder cannot keep the forwarding listener
                // from an earlier "answered" row.
                myHolder.adapter.setCallBcak(null);
            }
            // Applied on every bind because recycled holders keep the previous row's colours.
            setColor(position, (myHolder));
        } else if (holder instanceof MyEmptyHolder) {
            MyEmptyHolder myHolder = (MyEmptyHolder) holder;
            myHolder.InitLoad(mContext, showLoading, emptyMsg);
        }
    }

    /**
     * Maps position to a text colour and bar background: 0 primary, 1 blue, 2 orange, 3 pink, 4
     * dark, and any later position, for example 7, reuses dark.
     */
    private void setColor(int position, MyHolder myHolder) {
        int mcolor = -1;
        Drawable mBackground = null;
        switch (position) {
            case 0:
                mcolor = ContextCompat.getColor(mContext, R.color.primaryColor);
                mBackground = ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg_primary);
                break;
            case 1:
                mcolor = ContextCompat.getColor(mContext, R.color.optionBlue);
                mBackground = ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg_blue);
                break;
            case 2:
                mcolor = ContextCompat.getColor(mContext, R.color.optionOrange);
                mBackground = ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg_orange);
                break;
            case 3:
                mcolor = ContextCompat.getColor(mContext, R.color.optionPink);
                mBackground = ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg_pink);
                break;
            case 4:
                mcolor = ContextCompat.getColor(mContext, R.color.optionDark);
                mBackground = ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg_dark);
                break;
            default:
                mcolor = ContextCompat.getColor(mContext, R.color.optionDark);
                mBackground = ContextCompat.getDrawable(mContext, R.drawable.edu_panel_botbg_dark);
                break;
        }
        if (mcolor != -1 && mBackground != null) {
            myHolder.tv_title.setTextColor(mcolor);
            myHolder.botline.setBackground(mBackground);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }


    /**
     * 加载
     *
     * @param isLoading
     */
    public void setShowLoading(boolean isLoading) {
        // Only stores the flag; the placeholder reads it on its next bind.
        showLoading = isLoading;
    }

    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_icon;
        TextView tv_title;
        TextView tv_content;
        View botline;
        RecyclerView rv_grid;
        SKHWGridAdapter adapter;

        public MyHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            imv_icon = (ImageView) itemView.findViewById(R.id.edu_f_v_has_remark);
            tv_title = (TextView) itemView.findViewById(R.id.edu_v_tv_left);
            tv_content = (TextView) itemView.findViewById(R.id.edu_v_tv_content);
            botline = itemView.findViewById(R.id.edu_f_sk_botline);
            rv_grid = (RecyclerView) itemView.findViewById(R.id.edu_v_hw_child_recyclerview);
            // Each holder creates its own grid adapter once, laid out three students per grid
            // line, and reuses it for every row it later shows.
            rv_grid.setLayoutManager(new GridLayoutManager(mContext, 3));
            adapter = new SKHWGridAdapter(mContext);
            rv_grid.setAdapter(adapter);
        }
    }
}
