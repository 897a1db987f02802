/*
 * Lists public answer entries, each with a title, a description and a resource card, and shows a
 * single placeholder row when the list is empty. getItemCount, getItemViewType and
 * onCreateViewHolder agree on the placeholder: with no data the count is 1, and that position gets
 * VIEW_TYPE. VIEW_TYPE inflates the empty layout, which is bound through MyEmptyHolder using
 * showLoading. rawWidth is set from outside and passed to each row's card. Tapping a row's edit
 * icon starts PublicAnswerActivity.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.mireto.parent.activity.PublicAnswerActivity;
import com.mireto.parent.entity.PublicAnswerEntity;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class AnswerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<PublicAnswerEntity> mDatas = new ArrayList<>();
    private boolean showLoading;
    private int rawWidth;
    /**
     * -1 marks the placeholder. Real rows get the default type 0, so the two never collide.
     */
    private static final int VIEW_TYPE = -1;
    private LinearLayout lastlayout;
    private TextCallBackListener callBcak;

    public AnswerDetailAdapter(Context context, List<PublicAnswerEntity> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<PublicAnswerEntity> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports 1 for an empty list so the placeholder row is shown: size 0 gives 1, and size 3
        // gives 3.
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
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_public_answer, parent, false);

            MyHolder holder = new MyHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final PublicAnswerEntity model = mDatas.get(position);

            SpaceDynamicModel spaceDynamicModel = new SpaceDynamicModel();
            // Each bind hands the card a new SpaceDynamicModel together with the current rawWidth,
            // so setRawWidth must be called before rows are bound.
            holder.spaceResCard.initDatas(spaceDynamicModel, rawWidth);

            SpaceUtil.initText(holder.tv_title, model.getTitle());
            SpaceUtil.initText(holder.tv_content, model.getDesc());
            setClick(holder, model);

        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // showLoading is read only at bind time, and setShowLoading does not notify, so a
            // change shows only when the placeholder is bound again.
            holder.InitLoad(mContext, showLoading);
        }
    }

    private void setClick(MyHolder holder, final PublicAnswerEntity model) {
        holder.imv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts PublicAnswerActivity from the adapter's context, with no extras.
                Intent intent = new Intent(mContext, PublicAnswerActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_edit;
        TextView tv_title;
        TextView tv_content;
        SpaceResCard spaceResCard;

        public MyHolder(View convertView) {
            super(convertView);
            // The item layout's root is cast directly, so it must stay a LinearLayout or creating
            // the holder throws ClassCastException.
            linearLayout = (LinearLayout) convertView;
            imv_edit = (ImageView) convertView.findViewById(R.id.edu_v_space_public_edit);
            tv_title = (TextView) convertView.findViewById(R.id.edu_i_public_answer_title);
            tv_content = (TextView) convertView.findViewById(R.id.edu_i_public_answer_desc);
            spaceResCard = (SpaceResCard) convertView.findViewById(R.id.edu_v_space_res_card);

        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Stored only and not redrawn; rows bound afterwards pick up the new width.
     */
    public void setRawWidth(int width) {
        this.rawWidth = width;
    }
}
