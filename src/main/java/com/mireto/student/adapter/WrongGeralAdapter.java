/*
 * Lists WrongChild entries in a ListView, each row holding a question name on the left and its
 * count on the right. A divider shows under every row except the last. getView recycles rows
 * through a tagged ViewHolder, and wrapView binds each one.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.student.entity.WrongChild;

import java.util.ArrayList;
import java.util.List;

public class WrongGeralAdapter extends BaseAdapter {
    private Context mContext;
    private List<WrongChild> datas = new ArrayList<>();
    private LayoutInflater inflater;

    public WrongGeralAdapter(Context context, List<WrongChild> datas) {
        mContext = context;
        this.datas.addAll(datas);
        inflater = LayoutInflater.from(context);
    }


    public void setDatas(List<WrongChild> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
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
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.edu_i_wrong_geral, null);

            holder.tv_left = (TextView) convertView.findViewById(R.id.edu_v_tv_left);
            holder.tv_right = (TextView) convertView.findViewById(R.id.edu_v_tv_content);
            holder.line = convertView.findViewById(R.id.edu_v_item_line);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        wrapView(i, holder);
         return convertView;
    }

    private void wrapView(int i, ViewHolder holder) {
        WrongChild wrongChild = datas.get(i);

        // A missing name clears the text, so a recycled row does not keep the old name.
        if (!TextUtils.isEmpty(wrongChild.getQuestionName())) {
            holder.tv_left.setText(wrongChild.getQuestionName());
        } else {
            holder.tv_left.setText("");
        }


        // The count is appended to an empty string so setText receives text. An int passed
        // directly would be read as a string resource id.
        holder.tv_right.setText( wrongChild.getCount() + "");

        // With 3 items, only position 2 hides the line. The other branch restores it on a row
        // recycled from the last position.
        if (i == datas.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        TextView tv_left,tv_right;
        View line;
    }
}
