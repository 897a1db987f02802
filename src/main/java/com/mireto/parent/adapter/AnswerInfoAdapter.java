/*
 * Backs a RecyclerView with its own copy of reply entries. When that copy is empty, it shows a
 * single placeholder row. Each real row shows a role label, the trimmed text (hidden when empty),
 * the time, and media laid out by SpaceResCard using rawWidth.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.entity.PublicReplyEntity;
import com.mireto.parent.view.SpaceResCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答详情的对话列表：每条显示发送方（管理员回复带接收人 userIds，否则为提问者）、时间、文字和图片/视频
 */
public class AnswerInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 is kept apart from the 0 that super.getItemViewType returns for real rows.
     */
    private static final int VIEW_TYPE = -1;
    private Context mContext;
    private List<PublicReplyEntity> mDatas = new ArrayList<>();
    private int rawWidth;

    public AnswerInfoAdapter(Context context, List<PublicReplyEntity> datas) {
        this.mContext = context;
        // Entries are copied into the adapter's own list, so later changes to the caller's list do
        // not affect it until setDatas is called.
        this.mDatas.addAll(datas);
    }

    public void setDatas(List<PublicReplyEntity> list) {
        // The copy is taken before clearing, so passing this adapter's own list does not empty it
        // before it is re-added.
        List<PublicReplyEntity> temp = new ArrayList<>(list);
        mDatas.clear();
        mDatas.addAll(temp);
        notifyDataSetChanged();
    }

    /**
     * rawWidth is read at bind time; if it is never set, SpaceResCard receives 0.
     */
    public void setRawWidth(int width) {
        this.rawWidth = width;
    }

    @Override
    public int getItemCount() {
        // Returns 1 when there is no data, so the placeholder row has a position to occupy.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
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
        }
        View view = inflater.inflate(R.layout.edu_i_public_answer, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            // Safe to index here: a MyHolder is only created when the data is non-empty, so
            // position is within mDatas.
            PublicReplyEntity model = mDatas.get(position);
            SpaceUtil.initText(holder.tv_title, TextUtils.isEmpty(model.getUserIds()) ? "提问者" : "管理员回复");
            if (TextUtils.isEmpty(model.getMsgText())) {
                holder.tv_content.setVisibility(View.GONE);
            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(model.getMsgText().trim());
            }
            SpaceUtil.initText(holder.tv_time, model.getCreateDate());
            // The media card receives the whole entry plus rawWidth and decides its own layout.
            holder.spaceResCard.initDatas(model, rawWidth);
        } else if (viewHolder instanceof MyEmptyHolder) {
            ((MyEmptyHolder) viewHolder).InitLoad(mContext, false, "暂无回复");
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
        SpaceResCard spaceResCard;

        public MyHolder(View convertView) {
            super(convertView);
            // The edit control in the shared reply layout is hidden for every row in this list.
            convertView.findViewById(R.id.edu_v_space_public_edit).setVisibility(View.GONE);
            tv_title = (TextView) convertView.findViewById(R.id.edu_i_public_answer_title);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_public_answer_time);
            tv_content = (TextView) convertView.findViewById(R.id.edu_i_public_answer_desc);
            spaceResCard = (SpaceResCard) convertView.findViewById(R.id.edu_v_space_res_card);
        }
    }
}
