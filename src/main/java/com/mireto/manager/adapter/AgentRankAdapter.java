/*
 * Shows a ranking list of AgentRank entries and numbers the rows from 1 in list order. Each item
 * view holds two row bodies: a plain one, and one for the entry whose isIfSelected is true, which
 * also gets "(我)" after its name. On each bind one body is shown and the other is hidden. An empty
 * list yields one placeholder row that is bound with the showLoading flag. setDatas replaces the
 * data and redraws, and setShowLoading redraws only when loading ends.
 */
package com.mireto.manager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.manager.entity.AgentRank;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class AgentRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled by copying from the constructor and from setDatas; the caller's list object itself is
     * never kept.
     */
    private List<AgentRank> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    //加载更多标识
    private boolean showLoading;

    public AgentRankAdapter(Context context, List<AgentRank> datas) {

        this.mContext = context;
        // datas must be non-null, since ArrayList.addAll throws on null.
        this.mDatas.addAll(datas);
    }

    /**
     * 设置数据源
     */
    public void setDatas(List<AgentRank> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports one item even with no data, so the placeholder row has a position to be bound
        // at.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    private static final int VIEW_TYPE = -1;

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        }
        // Real rows all share the default type 0, which differs from the placeholder's -1.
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
        // This layout must contain both the rank48 and rank60 containers and all six text views
        // that MyHolder looks up.
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_agent_rank, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final AgentRank model = mDatas.get(position);
            // The rank comes from the position, not from the model: position 0 shows 1 and
            // position 4 shows 5, so the order of the caller's list decides the ranking.
            int rank = position + 1;
            // Both branches set the visibility of both containers, so a recycled view that last
            // showed the other kind of row is fully switched over.
            if (!model.isIfSelected()) {
                //不是当前用户
                holder.ll_rank48.setVisibility(View.VISIBLE);
                holder.ll_rank60.setVisibility(View.GONE);

                SpaceUtil.initText(holder.tv_rank, rank + "");
                SpaceUtil.initText(holder.tv_name, model.getName());
                SpaceUtil.initText(holder.tv_number, model.getSum() + "");
            } else {
                //当前用户
                holder.ll_rank48.setVisibility(View.GONE);
                holder.ll_rank60.setVisibility(View.VISIBLE);
                SpaceUtil.initText(holder.tv_rank2, rank + "");
                // The selected entry is marked by appending "(我)" to its name, and it uses the
                // second set of text views.
                SpaceUtil.initText(holder.tv_name2, model.getName() + "(我)");
                SpaceUtil.initText(holder.tv_number2, model.getSum() + "");
            }
            //点击事件
            setClick(holder, model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // The placeholder receives the current loading flag on every bind.
            holder.InitLoad(mContext, showLoading);
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        /**
         * Two alternative bodies for the same row. Only one is VISIBLE at a time, and
         * onBindViewHolder chooses which one.
         */
        LinearLayout ll_rank48;
        LinearLayout ll_rank60;

        TextView tv_rank;
        TextView tv_rank2;
        TextView tv_name;
        TextView tv_name2;
        TextView tv_number;
        TextView tv_number2;

        public MyHolder(View convertView) {
            super(convertView);
            ll_rank48 = (LinearLayout) convertView.findViewById(R.id.edu_f_ll_rank48);
            ll_rank60 = (LinearLayout) convertView.findViewById(R.id.edu_f_ll_rank60);

            tv_rank = (TextView) convertView.findViewById(R.id.edu_f_tv_rank);
            tv_rank2 = (TextView) convertView.findViewById(R.id.edu_f_tv_rank2);
            tv_name = (TextView) convertView.findViewById(R.id.edu_f_tv_name);
            tv_name2 = (TextView) convertView.findViewById(R.id.edu_f_tv_name2);
            tv_number = (TextView) convertView.findViewById(R.id.edu_f_tv_number);
            tv_number2 = (TextView) convertView.findViewById(R.id.edu_f_tv_number2);
        }
    }

    // 排行条目暂无点击事件
    private void setClick(final MyHolder holder, final AgentRank model) {
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Enabling loading only records the flag for the next bind; disabling it triggers a full
     * refresh so the placeholder updates right away.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        if (!showLoading) {
            notifyDataSetChanged();
        }
    }
}
