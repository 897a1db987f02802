/*
 * Shows a list of JinPart entries, each row with the part name and its meanings joined into one
 * line by full-width semicolons. setDatas copies the new items into the adapter's own list and
 * refreshes every row.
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
import com.mireto.student.entity.JinPart;

import java.util.ArrayList;
import java.util.List;

public class JinPartAdapter extends RecyclerView.Adapter<JinPartAdapter.MyHolder> {

    private Context mContext;
    private List<JinPart> mDatas = new ArrayList<>();

    public JinPartAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<JinPart> info) {
        mDatas.clear();
        mDatas.addAll(info);
        notifyDataSetChanged();
    }

    @Override
    public JinPartAdapter.MyHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_jin_part, parent, false);
        MyHolder holder = new MyHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(JinPartAdapter.MyHolder holder, final int position) {
        // Rows past the end of the list are left unbound.
        if (mDatas.size() <= position) {
            return;
        }
        JinPart info = mDatas.get(position);
        if (!TextUtils.isEmpty(info.getPart())) {
            holder.tv_name.setText(info.getPart());
        } else {
            holder.tv_name.setText("");
        }
        setDesc(holder, info);
    }

    /**
     * Each meaning gets a trailing "；", and the last one is cut off. For example, ["a", "b"]
     * becomes "a；b；" and then "a；b"; an empty list gives "".
     */
    private void setDesc(JinPartAdapter.MyHolder holder, JinPart model) {
        List<String> list = model.getMeans();
        String desc = "";
        for (String string : list) {
            desc += string + "；";
        }
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.substring(0, desc.length() - 1);
        }
        holder.tv_desc.setText(desc);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tv_name;
        TextView tv_desc;

        public MyHolder(View convertView) {
            super(convertView);
            // The row layout's root must be a LinearLayout for this cast.
            linearLayout = (LinearLayout) convertView;
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_word_name);
            tv_desc = (TextView) convertView.findViewById(R.id.edu_f_word_tv_desc);
        }

    }

}
