/*
 * Lists the classes under a grade as code-built rows: a name, a read-only check box that mirrors
 * the entity's check flag, and a divider. A tap on a row sends that TestNjChild to callBcak. The
 * adapter never changes the flag itself, so a new check state shows only after setDatas or another
 * rebind. setLast and setDatas both redraw every row.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TestNjChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级下的班级列表，点击班级把 TestNjChild 交给 callBcak
 * last 为 true 时（最后一个年级）最后一行不画分割线
 */
public class StuNjChildAdapter extends RecyclerView.Adapter<StuNjChildAdapter.MyHolder> {

    private Context mContext;
    private List<TestNjChild> mDatas = new ArrayList<>();
    /**
     * False by default, so every row draws its divider.
     */
    private boolean last;
    private TextCallBackListener callBcak;

    public StuNjChildAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDatas(List<TestNjChild> datas) {
        this.mDatas.clear();
        // Copies the items; the list passed in must not be null.
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setLast(boolean last) {
        this.last = last;
        notifyDataSetChanged();
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        // The left padding is twice the others. At density 2, pad is 24px and the left padding is
        // 48px.
        row.setPadding(pad * 2, pad, pad, pad);
        TextView tv = new TextView(mContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        CheckBox checkBox = new CheckBox(mContext);
        // Not clickable, so taps reach the row's click listener set in onBindViewHolder, and the
        // box only shows the state.
        checkBox.setClickable(false);
        row.addView(checkBox);
        root.addView(row);
        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // One density unit tall but at least 1px. At density 0.75 the value truncates to 0 and
        // becomes 1; at density 3 it is 3px.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
        return new MyHolder(root, tv, checkBox, line);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final TestNjChild entity = mDatas.get(position);
        holder.tv_name.setText(entity.getName());
        holder.checkBox.setChecked(entity.isCheck());
        // Set on every bind, so a recycled holder that was the last row before gets its divider
        // back.
        holder.line.setVisibility(last && position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);
        // A new listener on each bind captures this row's entity, so a recycled view never reports
        // an old item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBcak != null) {
                    callBcak.onSuccess(entity);
                }
            }
        });
    }

    static class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        CheckBox checkBox;
        View line;

        MyHolder(View itemView, TextView tv_name, CheckBox checkBox, View line) {
            super(itemView);
            this.tv_name = tv_name;
            this.checkBox = checkBox;
            this.line = line;
        }
    }
}
