package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.entity.MeMsgBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表
 */
public class MeMsgBaseAdapter extends BaseAdapter {

    private List<MeMsgBase> datas = new ArrayList<>();
    private LayoutInflater inflater;

    public MeMsgBaseAdapter(Context context, List<MeMsgBase> list) {
        this.datas.addAll(list);
        this.inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<MeMsgBase> list) {
        List<MeMsgBase> newList = new ArrayList<>(list);
        this.datas.clear();
        this.datas.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tea_i_title_content, parent, false);
            holder.tv_title = convertView.findViewById(R.id.tea_i_title);
            holder.tv_time = convertView.findViewById(R.id.tea_i_time);
            holder.tv_content = convertView.findViewById(R.id.tea_i_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MeMsgBase msg = datas.get(position);
        holder.tv_title.setText(msg.getTitle());
        holder.tv_time.setText(msg.getCreateDate());
        holder.tv_content.setText(msg.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
    }
}
