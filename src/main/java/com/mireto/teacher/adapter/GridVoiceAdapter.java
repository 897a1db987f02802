/*
 * Feeds a RecyclerView grid in which every cell shows the same voice icon above the entity's name.
 * An optional rawWidth makes each icon a square of that size. A tap on the icon hands the cell's
 * CheckEntity to the callback set through setCallback. setDatas replaces the adapter's own list
 * and redraws all cells.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class GridVoiceAdapter extends RecyclerView.Adapter<GridVoiceAdapter.MyViewHolder> {
    private Context mContext;
    private List<CheckEntity> mDatas = new ArrayList<>();
    private int rawWidth;
    private TextCallBackListener callback;

    public GridVoiceAdapter(Context context, List<CheckEntity> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<CheckEntity> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the RecyclerView's layout params without
        // attaching the view, since RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_grid_weike, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Sizing runs on every bind, so holders created before setRawWidth also get the square
        // size.
        initWidth(holder);
        final CheckEntity entity = mDatas.get(position);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.imageView.setImageResource(R.mipmap.edu_voice_en);
        if (!TextUtils.isEmpty(entity.getName())) {
            holder.tv_text.setText(entity.getName());
        } else {
            holder.tv_text.setText("");
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onSuccess(entity);
                }
            }
        });
    }

    private void initWidth(MyViewHolder holder) {
        // Zero means no size was set, so the layout's own size stays; a rawWidth of 120 makes the
        // icon 120 by 120.
        if (rawWidth != 0) {
            ViewGroup.LayoutParams param = holder.imageView.getLayoutParams();
            param.height = param.width = rawWidth;
            holder.imageView.setLayoutParams(param);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setRawWidth(int rawWidth) {
        // Takes effect only as cells are next bound, because no redraw is requested here.
        this.rawWidth = rawWidth;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tv_text;

        public MyViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.edu_v_grid_imageview);
            tv_text = (TextView) convertView.findViewById(R.id.edu_v_grid_text);
        }
    }
}
