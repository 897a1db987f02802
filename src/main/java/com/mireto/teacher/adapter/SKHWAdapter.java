/*
 * Lists homework entries (SKHwModel), each row showing a submission status and the start date, and
 * reports a tapped entry to the listener given to setCallBcak. The status text depends on the role
 * flag fixed at construction: in teacher mode it is a submitted-of-class count, otherwise the
 * student's own submitted or not-submitted state. An empty list yields one MyEmptyHolder
 * placeholder that uses showLoading and emptyMsg.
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

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HwStats;
import com.mireto.teacher.entity.SKHwModel;
import com.mireto.teacher.entity.StuHomework;

import java.util.ArrayList;
import java.util.List;

public class SKHWAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SKHwModel> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    private static final int VIEW_TYPE = -1;
    private boolean showLoading;
    private String emptyMsg;
    /**
     * Set once in the constructor and never changed, so switching roles needs a new adapter.
     */
    private boolean ROLE_TEACHER;

    public SKHWAdapter(Context ctx, List<SKHwModel> datas, boolean role) {
        mContext = ctx;
        // datas must not be null, since ArrayList.addAll throws on null.
        mDatas.addAll(datas);
        ROLE_TEACHER = role;
    }

    public void setDatas(List<SKHwModel> datas) {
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
        View view = inflater.inflate(R.layout.edu_i_sk_homework, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) holder;
            SKHwModel model = mDatas.get(position);

            // Stays empty when the stats or the student record is null, so the title shows no
            // status instead of a stale one from a recycled row.
            String txt_state = "";
            if (ROLE_TEACHER) {
                HwStats hwStats = model.getHwStats();
                if (hwStats != null) {
                    // For example 12 of 30 students submitted gives "已交12/30".
                    txt_state = "已交" + hwStats.getCommittedStudentCount() + "/" + hwStats.getClassStudentCount();
                }
            } else {
                StuHomework stuHomework = model.getStuHomework();
                if (stuHomework != null) {
                    // Status 2 and above counts as submitted: status 1 gives "未交", status 3 gives
                    // "已交".
                    if (stuHomework.getStatus() >= 2) {
                        txt_state = "已交";
                    } else {
                        txt_state = "未交";
                    }
                }
            }

            SpaceUtil.initText(myHolder.tv_title, txt_state);
            // The content line shows the start date in both roles.
            SpaceUtil.initText(myHolder.tv_content, model.getStartDate());

            // The click listener is replaced on each bind so a recycled row reports its current
            // entry.
            setClick(myHolder, model);
        } else if (holder instanceof MyEmptyHolder) {
            MyEmptyHolder myHolder = (MyEmptyHolder) holder;
            myHolder.InitLoad(mContext, showLoading, emptyMsg);
        }
    }

    private void setClick(MyHolder holder, final SKHwModel model) {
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
        // Only stores the flag without redrawing, so the placeholder picks up the change on its
        // next bind.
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

        public MyHolder(View itemView) {
            super(itemView);
            // The layout's root must be a LinearLayout; the whole row is the tap target.
            linearLayout = (LinearLayout) itemView;
            imv_icon = (ImageView) itemView.findViewById(R.id.edu_v_imv_icon);
            tv_title = (TextView) itemView.findViewById(R.id.edu_v_tv_left);
            tv_content = (TextView) itemView.findViewById(R.id.edu_v_tv_content);
        }
    }
}
