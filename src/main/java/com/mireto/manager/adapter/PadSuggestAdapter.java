/*
 * Lists MaFeedBackInfo entries with their content, a shortened creation time and a label that
 * shows or hides the reply text. Binding first writes the raw creation text, then dealTime
 * replaces it with a short form when it can split and parse the value, comparing the date part
 * with CalendarUtil.getCurrentDate. Every bind resets the row to the collapsed state. The label's
 * click listener flips both the label text and the reply's visibility, using that text as the
 * toggle state. An empty list yields one placeholder row that is bound with the showLoading flag.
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

public class PadSuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds a copy filled by the constructor and setDatas; the passed list must be non-null.
     */
    private List<MaFeedBackInfo> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener callBcak;
    //加载更多标识
    private boolean showLoading;

    public PadSuggestAdapter(Context context, List<MaFeedBackInfo> datas) {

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
        // With no data, one item is still reported, and getItemViewType turns it into the
        // placeholder.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    private static final int VIEW_TYPE = -1;

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        }
        // Every real row gets the default type 0; only the empty case returns -1.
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
        // The root of this layout must be a LinearLayout, because MyHolder casts it to one.
        View view = inflater.inflate(R.layout.pad_edu_i_suggest_info, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final MaFeedBackInfo model = mDatas.get(position);

            SpaceUtil.initText(holder.tv_content, model.getContent());
            SpaceUtil.initText(holder.tv_time, model.getCreateDate());
            // Reset on every bind, together with hiding the reply below, so a recycled view never
            // opens showing another item's reply; the expanded state is lost when a row scrolls
            // away and comes back.
            holder.tv_status.setText("查看回复");
            // A null reply is shown as empty text rather than the string "null".
            holder.tv_reply.setText(model.getReply() == null ? "" : model.getReply() + "");
            holder.tv_reply.setVisibility(View.GONE);

            // Runs after the raw text is set, so when dealTime returns early or cannot parse the
            // value, the full createDate stays visible.
            dealTime(holder.tv_time, model.getCreateDate());

            // The last row drops the underline drawable and gets a plain white background, so no
            // divider is drawn under the final item; every other row gets the underline.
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
        // TextUtils.isEmpty covers both null and "", and in either case the text set by the caller
        // stays as it is.
        if (TextUtils.isEmpty(createDate)) {
            return;
        }
        String today = CalendarUtil.getCurrentDate();
        String createDay = "";
        String createTime = "";

        // Only the first two space-separated pieces are used. Without a space both parts stay
        // empty, and neither branch below writes, because they need more than five or nine
        // characters.
        if (createDate.contains(" "))
        {
            createDay = createDate.split(" ")[0];
            createTime = createDate.split(" ")[1];
        }

        try {

            // Entries from the current day show only the time: a time part longer than five
            // characters is cut to its first five, so hh:mm:ss becomes hh:mm, while a time of
            // exactly five characters keeps the raw text.
            if (TextUtils.equals(today, createDay)) {
                if (createTime.length() > 5) {
                    tv_time.setText(createTime.substring(0, 5));
                }
            } else {
                // Other days show the month and day: for a day part in yyyy-MM-dd form, characters
                // 5–6 are the month and the last two are the day, and Integer.valueOf drops
                // leading zeros, so "03" and "07" give 3月7日.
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
            // Month or day text that is not numeric ends up here, and the raw createDate stays
            // shown.
            e.printStackTrace();
        }

    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tv_content;
        TextView tv_time;
        TextView tv_status;
        TextView tv_reply;

        public MyHolder(View convertView) {
            super(convertView);
            // The item view itself is the row container, and its background is changed for the
            // last row.
            linearLayout = (LinearLayout) convertView;
            tv_content = (TextView) convertView.findViewById(R.id.edu_i_suggest_content);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_suggest_time);
            tv_status = (TextView) convertView.findViewById(R.id.edu_i_suggest_status);
            tv_reply = (TextView) convertView.findViewById(R.id.edu_i_suggest_reply);
        }
    }

    private void setClick(final MyHolder holder,final MaFeedBackInfo model) {

        // The listener goes only on the status label, not on the whole row. It is set again on
        // every bind with this holder.
        holder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text holds the toggle state: "查看回复" means collapsed, so a click
                // switches it to "收起回复" and shows the reply, and any other text collapses it.
                // These strings must match the one set in onBindViewHolder.
                if (TextUtils.equals(holder.tv_status.getText().toString(), "查看回复"))
                {
                    holder.tv_status.setText("收起回复");
                    holder.tv_reply.setVisibility(View.VISIBLE);
                }else
                {
                    holder.tv_status.setText("查看回复");
                    holder.tv_reply.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Enabling loading only stores the flag for the next bind; disabling it refreshes the list so
     * the placeholder is rebound at once.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        if (!showLoading) {
            notifyDataSetChanged();
        }
    }
}
