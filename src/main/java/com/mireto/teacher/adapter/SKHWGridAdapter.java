/*
 * Shows students (SkUser) as a grid of names, drawing the checked student in blue and the rest in
 * the regular font colour. Tapping a name reports that student to the listener given to
 * setCallBcak and then makes it the only checked entry; with no listener a tap does nothing. The
 * check state lives on the SkUser objects themselves, so it survives redraws and returns whenever
 * the same objects are passed to setDatas again. An empty list gives one MyEmptyHolder
 * placeholder.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.shouke.SkUser;

import java.util.ArrayList;
import java.util.List;

public class SKHWGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SkUser> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    private static final int VIEW_TYPE = -1;
    private boolean showLoading;
    private String emptyMsg;

    public SKHWGridAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * SKHWChildAdapter calls this on each bind of its row; a null list throws because
     * ArrayList.addAll rejects null.
     */
    public void setDatas(List<SkUser> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still counts as one item so the placeholder cell is shown.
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
        View view = inflater.inflate(R.layout.edu_i_sk_hw_grid, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) holder;
            SkUser model = mDatas.get(position);
            SpaceUtil.initText(myHolder.tv_content, model.getName());
            // Both branches set the colour so a recycled cell never keeps the previous name's
            // highlight.
            if (model.isCheck()) {
                myHolder.tv_content.setTextColor(Color.BLUE);
            } else {
                myHolder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            }
            setClick(myHolder, model);
        } else if (holder instanceof MyEmptyHolder) {
            MyEmptyHolder myHolder = (MyEmptyHolder) holder;
            myHolder.InitLoad(mContext, showLoading, emptyMsg);
        }
    }

    private void setClick(MyHolder holder, final SkUser model) {
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBcak != null) {
                    // The listener runs before the selection changes, so during the call the
                    // previously checked student is still marked.
                    callBcak.onSuccess(model);
                    // Every entry is unchecked before the tapped one is checked, so at most one
                    // student in this list is checked after a tap; tapping the third of five
                    // unchecks the others and highlights only the third.
                    for (SkUser entity : mDatas) {
                        entity.setCheck(false);
                    }
                    model.setCheck(true);
                    // The whole list is redrawn because the previously checked cell may be at any
                    // position.
                    notifyDataSetChanged();
                }
            }
        });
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
        TextView tv_content;

        public MyHolder(View itemView) {
            super(itemView);
            // The layout's root must be a LinearLayout; the whole cell is the tap target.
            linearLayout = (LinearLayout) itemView;
            tv_content = (TextView) itemView.findViewById(R.id.edu_v_tv_content);
        }
    }
}
