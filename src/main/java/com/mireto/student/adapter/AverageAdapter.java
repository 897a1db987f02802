/*
 * Binds a ranking list of VoiceTestRank rows into a RecyclerView. When the list is empty it
 * reports a single item of a separate view type, shown as an empty holder whose loading state
 * comes from showLoading. Otherwise each row shows a name, an average score and a count. A tap on
 * a row passes its model to the registered callback.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.student.entity.VoiceTestRank;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 平均排行的adapter
 */
public class AverageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type for the empty placeholder. The value -1 differs from the 0 that the base
     * getItemViewType returns for data rows.
     */
    private static final int VIEW_TYPE = -1;
    private Context mContext;
    /**
     * Holds its own copy of the elements given to the constructor and setDatas. Later changes to
     * the caller's list don't show until setDatas is called again.
     */
    private List<VoiceTestRank> mDatas = new ArrayList<VoiceTestRank>();
    private TextCallBackListener callBcak;
    private boolean showLoading;

    public AverageAdapter(Context context, List<VoiceTestRank> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<VoiceTestRank> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row still appears.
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
            MyEmptyHolder holder1 = new MyEmptyHolder(view);
            return holder1;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_average, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            // The name falls back from text to origName to an empty string. The explicit empty
            // value clears any text left by a recycled holder.
            VoiceTestRank model = mDatas.get(position);
            if(!TextUtils.isEmpty(model.getText())){
                holder.tv_name.setText(model.getText());
            } else if(!TextUtils.isEmpty(model.getOrigName())){
                holder.tv_name.setText(model.getOrigName());
            } else {
                holder.tv_name.setText("");
            }
            holder.tv_score.setText(model.getOsAvg());
            // The count is shown with the suffix 次, so 3 becomes "3次".
            SpaceUtil.initText(holder.tv_num,model.getOsCount()+"次");
            setClick(holder, model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    private void setClick(MyHolder holder,final VoiceTestRank model){
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBcak != null){
                    callBcak.onSuccess(model);
                }
            }
        });
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Does not notify the adapter. The new state shows the next time the placeholder is bound.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_score,tv_num;
        LinearLayout linearLayout;
        public MyHolder(View convertView) {
            super(convertView);
            // The item layout's root view is used as the clickable row, so the layout's root must
            // be a LinearLayout for this cast.
            linearLayout = (LinearLayout)convertView ;
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_average_name);
            tv_score = (TextView) convertView.findViewById(R.id.edu_i_average_score);
            tv_num =  convertView.findViewById(R.id.edu_i_average_num);
        }
    }

}
