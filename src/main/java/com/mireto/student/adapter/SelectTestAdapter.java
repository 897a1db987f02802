/*
 * Lists one question's options as rows and reports clicks by row position. The pager's question
 * adapter calls setDatas with the option list and setCallback with a listener. getView binds each
 * row from that list and sends the clicked position, as an Integer, to the listener. The listener
 * decides which row is checked and calls setDatas again to redraw.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.student.entity.SelectTestEntity;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择题适配器
 */
public class SelectTestAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows; setDatas replaces the contents, so the rows match the
     * caller's list only as of the last call.
     */
    private List<SelectTestEntity> datas = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private TextCallBackListener callback;

    public SelectTestAdapter(Context ctx, List<SelectTestEntity> list) {
        this.mContext = ctx;
        datas.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<SelectTestEntity> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply the row positions.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates only when no recycled row is given. Both paths then rebind and reattach the
        // listeners, so a recycled row reports its new position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_select_test, null);
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_queIndex = convertView.findViewById(R.id.edu_i_select_queIndex);
            holder.tv_content = convertView.findViewById(R.id.edu_i_select_content);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        wrapView(position, holder);

        // A click anywhere on the row reports its position; nothing happens while no callback is
        // set.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onSuccess(position);
                }
            }
        });

        final ViewHolder finalHolder = holder;
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the content text has a movement method, the click is reported only if its
                // isFlag() returns false; the cast relies on it being the ClickableMovementMethod
                // that wrapView sets.
                if (((TextView) view).getMovementMethod() != null) {
                    boolean flag = ((ClickableMovementMethod) finalHolder.tv_content.getMovementMethod()).isFlag();
                    if (!flag && callback !=null){
                        callback.onSuccess(position);
                    }
                }else {
                    if (callback !=null){
                        callback.onSuccess(position);
                    }
                }
            }
        });

        return convertView;

    }

    class ViewHolder {
        LinearLayout linearLayout;
        TextView tv_queIndex;
        TextView tv_content;
    }

    private void wrapView(int position, ViewHolder holder) {
        SelectTestEntity entity = datas.get(position);
        if (!TextUtils.isEmpty(entity.getQueIndex())) {
            holder.tv_queIndex.setText(entity.getQueIndex());
        } else {
            holder.tv_queIndex.setText("");
        }

        // Option text prefers optionString and falls back to content when optionString is null or
        // empty.
        if (TextUtils.isEmpty(entity.getOptionString())) {
            holder.tv_content.setText(entity.getContent());
        } else {
            holder.tv_content.setText(entity.getOptionString());
        }
        holder.tv_content.setClickable(true);
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());

        // Checked rows are white text on green, the others black on white; both branches set every
        // color, so a recycled row does not keep its old look.
        if (entity.isCheck()) {
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.tv_queIndex.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
        } else {
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            holder.tv_queIndex.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            holder.linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
