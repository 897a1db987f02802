/*
 * Lists ClassRoom entries as rows showing the subject, the creator's name and a subject icon, and
 * reports a tapped row's ClassRoom to the TextCallBackListener given to setCallBcak. When the list
 * is empty it shows exactly one placeholder row bound through MyEmptyHolder, which reads the
 * showLoading flag and emptyMsg, so both should be set before that row binds. setDatas replaces
 * the whole list and redraws every row.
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
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.shouke.ClassRoom;

import java.util.ArrayList;
import java.util.List;

public class SKGeneralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list: the constructor and setDatas copy elements in, so later changes to
     * the caller's list are not seen until setDatas is called again.
     */
    private List<ClassRoom> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    /**
     * View type for the empty placeholder; normal rows keep the default type 0 from
     * RecyclerView.Adapter, so the two never collide.
     */
    private static final int VIEW_TYPE = -1;
    private boolean showLoading;
    private String emptyMsg;

    public SKGeneralAdapter(Context ctx, List<ClassRoom> datas) {
        mContext = ctx;
        // datas must not be null, since ArrayList.addAll throws NullPointerException on null.
        mDatas.addAll(datas);
    }

    public void setDatas(List<ClassRoom> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder row appears; for example 0
        // classrooms gives a count of 1, and 5 give 5.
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
        View view = inflater.inflate(R.layout.edu_i_sk_general, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) holder;
            // Only reached with a non-empty list, because MyHolder is created only for the
            // non-placeholder view type, so position is a valid index.
            ClassRoom model = mDatas.get(position);
            SpaceUtil.initText(myHolder.tv_title, model.getSubject());
            if (model.getCreator() != null)
                SpaceUtil.initText(myHolder.tv_content, model.getCreator().getName());
            else
                myHolder.tv_content.setText("");
            if (model.getSubjectIcon() != null)
                GlideLoadUtils.getInstance().glideLoad(mContext, model.getSubjectIcon().getFullPath(), myHolder.imv_icon);
            else {
                // Cancels any pending Glide load on this recycled view before clearing the image,
                // so an earlier row's icon cannot arrive late and show up here.
                Glide.clear(myHolder.imv_icon);
                myHolder.imv_icon.setImageDrawable(null);
            }
            // The listener is set again on every bind so a recycled row reports its current
            // ClassRoom, not the one it showed before.
            setClick(myHolder, model);
        } else if (holder instanceof MyEmptyHolder) {
            MyEmptyHolder myHolder = (MyEmptyHolder) holder;
            myHolder.InitLoad(mContext, showLoading, emptyMsg);
        }
    }

    private void setClick(MyHolder holder, final ClassRoom model) {
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBcak != null)
                    callBcak.onSuccess(model);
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
        showLoading = isLoading;
        // Only turning loading off triggers a redraw, which lets the placeholder switch from the
        // loading state to the empty message; turning it on waits for the next bind.
        if (!showLoading) {
            notifyDataSetChanged();
        }
    }

    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_icon;
        TextView tv_title;
        TextView tv_content;
        TextView tv_enter;

        public MyHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a LinearLayout or this cast fails; the whole row is
            // the tap target.
            linearLayout = (LinearLayout) itemView;
            imv_icon = (ImageView) itemView.findViewById(R.id.edu_v_imv_icon);
            tv_title = (TextView) itemView.findViewById(R.id.edu_v_tv_left);
            tv_content = (TextView) itemView.findViewById(R.id.edu_v_tv_content);
            tv_enter = (TextView) itemView.findViewById(R.id.edu_v_tv_enter);
        }
    }
}
