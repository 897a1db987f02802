/*
 * Lists book content entries, choosing a layout by each entry's level, and shows one placeholder
 * row when the list is empty. Selection is single. A tap unchecks every entry, checks the tapped
 * one and redraws the list so its name takes the primary colour. It then passes the entry to the
 * TextCallBackListener. The check flag lives on the BookContent objects themselves, which are the
 * same objects as in the list given to the adapter.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;

import java.util.ArrayList;
import java.util.List;

public class TeachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<BookContent> mDatas = new ArrayList<BookContent>();
    private TextCallBackListener callBcak;
    private boolean showLoading;
    private static final int VIEW_TYPE = -1;
    private static final int VIEW_TYPE_LEVEL1 = 1;
    private static final int VIEW_TYPE_LEVEL2 = 2;
    private static final int VIEW_TYPE_LEVEL3 = 3;
    private static final int VIEW_TYPE_LEVEL4 = 4;

    public TeachAdapter(Context context, List<BookContent> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<BookContent> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row is reported when empty so the placeholder can show the loading state.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        //通过判断显示类型，来创建不同的View
        if (mDatas.size() == 0) {
            return (VIEW_TYPE);
        }
        // Example mapping: level 1 gives type 1, 2 gives 2, 3 gives 3, and 5 gives 4. A level of 0
        // or below falls through to the default type 0.
        if (mDatas.get(position).getLevel() == 1) {
            return (VIEW_TYPE_LEVEL1);
        } else if (mDatas.get(position).getLevel() == 2) {
            return (VIEW_TYPE_LEVEL2);
        } else if (mDatas.get(position).getLevel() == 3) {
            return (VIEW_TYPE_LEVEL3);
        } else if (mDatas.get(position).getLevel() >= 4) {
            return (VIEW_TYPE_LEVEL4);
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(view);
        } else if (VIEW_TYPE_LEVEL1 == viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_teach_level1, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        } else if (VIEW_TYPE_LEVEL2 == viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_teach_level2, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        } else {
            // Level 3, level 4 and above, and the default type 0 all share the level-3 layout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_teach_level3, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final BookContent model = mDatas.get(position);
            holder.tv_name.setText(model.getName());
            // The colour is set on every bind, for both states, so a recycled row does not keep
            // the highlight.
            holder.tv_name.setTextColor(ContextCompat.getColor(mContext, model.isCheck() ? R.color.primaryColor : R.color.fontBlack));
            setClick(model, holder);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    private void setClick(final BookContent model, MyHolder holder) {
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (BookContent bookContent : mDatas) {
                    bookContent.setCheck(false);
                }
                model.setCheck(true);
                // The refresh runs before the callback, so the list already shows the new
                // selection when the listener reacts.
                notifyDataSetChanged();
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
     * The flag is only stored; it takes effect when the placeholder is next bound, for example
     * after setDatas refreshes the list.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tv_name, tv_price, tv_markPrice;
        LinearLayout ll_youhui;

        public MyHolder(View convertView) {
            super(convertView);
            // The item root itself is the clickable LinearLayout, so every level layout must have
            // a LinearLayout at its root.
            linearLayout = (LinearLayout) convertView;
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_pay_duration);
            tv_price = (TextView) convertView.findViewById(R.id.edu_i_pay_price);
            tv_markPrice = (TextView) convertView.findViewById(R.id.edu_i_pay_preprice);
            ll_youhui = (LinearLayout) convertView.findViewById(R.id.edu_i_pay_ll_youhui);
        }
    }
}
