/*
 * Lists MaFeedBackInfo entries with content, a shortened creation time and a status label chosen
 * from getStatus, and passes a tapped row's model to the listener from setCallBcak. The raw
 * creation text is set first, then dealTime may replace it with hh:mm for entries from the current
 * day, or with the month and day for other days. The last row gets a white background instead of
 * the underline. An empty list yields a single placeholder row bound with showLoading, and
 * setShowLoading refreshes the list only when loading ends.
 */
package com.mireto.manager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.manager.entity.MaFeedBackInfo;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 建议适配器
 */

public class SuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled by copying in the constructor and in setDatas, so the caller's list object is not
     * kept; the list passed in must be non-null.
     */
    private List<MaFeedBackInfo> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    //加载更多标识
    private boolean showLoading;

    public SuggestAdapter(Context context, List<MaFeedBackInfo> datas) {

        this.mContext = context;
        this.mDatas.addAll(datas);
    }

    /**
     * 设置数据源
     */
    public void setDatas(List<MaFeedBackInfo> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A count of one with no data leaves room for the placeholder row.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    private static final int VIEW_TYPE = -1;

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        }
        // Real rows share type 0, and the empty case uses -1.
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
        // The root of this layout must be a LinearLayout, as MyHolder casts the item view.
        View view = inflater.inflate(R.layout.edu_i_suggest_info, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final MaFeedBackInfo model = mDatas.get(position);

            SpaceUtil.initText(holder.tv_content, model.getContent());
            SpaceUtil.initText(holder.tv_time, model.getCreateDate());
            // Set on every bind, so all status labels use fontBlack whatever their status.
            holder.tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.fontBlack));
            int status = model.getStatus();
            // Status 1 shows "已查阅" and 2 shows "已回复"; any other value, including 0 or a negative
            // number, shows "未回复".
            if (status == 1) {
                holder.tv_status.setText("已查阅");
            } else if (status == 2) {
                holder.tv_status.setText("已回复");
            } else {
                holder.tv_status.setText("未回复");
            }
            // Runs after the raw text is set, so an unparsable or unsplit createDate is shown in
            // full.
            dealTime(holder.tv_time, model.getCreateDate());


            // Only the final row loses the underline and gets a white background; every other row
            // gets the underline drawable.
            if (position == mDatas.size() - 1) {
                holder.linearLayout.setBackground(null);
                holder.linearLayout.setBackgroundColor(Color.WHITE);
            } else {
                holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_underline_bg));
            }

            //点击事件
            setClick(holder, model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    @SuppressLint("SetTextI18n")
    private void dealTime(TextView tv_time, String createDate) {
        // Null or empty createDate returns at once and leaves the raw text from onBindViewHolder.
        if (TextUtils.isEmpty(createDate)) {
            return;
        }
        String today = CalendarUtil.getCurrentDate();
        String createDay = "";
        String createTime = "";

        // Uses the first two space-separated pieces. With no space both stay empty, and nothing is
        // written below, since each branch needs more than five or nine characters.
        if (createDate.contains(" "))
        {
            createDay = createDate.split(" ")[0];
            createTime = createDate.split(" ")[1];
        }

        try {

            // For the current day a time part longer than five characters is cut to its first
            // five, for example hh:mm:ss to hh:mm; exactly five characters leaves the raw text.
            if (TextUtils.equals(today, createDay)) {
                if (createTime.length() > 5) {
                    tv_time.setText(createTime.substring(0, 5));
                }
            } else {
                // For other days with a day part in yyyy-MM-dd form, characters 5–6 give the month
                // and the last two the day, and Integer.valueOf drops leading zeros, so "11" and
                // "05" give 11月5日.
                if (createDay.length()>9)
                {
                    String mouth = createDay.substring(5, 7);
                    String day = createDay.substring(createDay.length() - 2);
                    int mm = Integer.valueOf(mouth);
                    int dd = Integer.valueOf(day);

                    tv_time.setText(mm + "月" + dd + "日");
                }
            }
        } catch (NumberFormatException e) {
            // Non-numeric month or day text is caught here, and the raw createDate stays visible.
            e.printStackTrace();
        }

    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tv_content;
        TextView tv_time;
        TextView tv_status;

        public MyHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            tv_content = (TextView) convertView.findViewById(R.id.edu_i_suggest_content);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_suggest_time);
            tv_status = (TextView) convertView.findViewById(R.id.edu_i_suggest_status);
        }
    }

    private void setClick(final MyHolder holder,final MaFeedBackInfo model) {
        // The whole row is clickable. The listener is set again on each bind, so it reports the
        // model now bound rather than one from an earlier use of the view.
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
     * Turning loading on only records the flag; turning it off refreshes the list so the
     * placeholder picks up the new value.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        if (!showLoading) {
            notifyDataSetChanged();
        }
    }
}
