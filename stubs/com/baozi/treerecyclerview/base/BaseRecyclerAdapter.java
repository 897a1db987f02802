// Stand-in for treerecyclerview's com.baozi.treerecyclerview.base.BaseRecyclerAdapter: a list
// adapter over its own data list, with an item click listener.
package com.baozi.treerecyclerview.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected List<T> datas = new ArrayList<>();
    protected OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(@NonNull ViewHolder viewHolder, int position);
    }

    /** 适配器自己的数据（不是副本），改动后需 notify */
    public List<T> getDatas() {
        return datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /** 条目被点击：子类先处理，再交给 onItemClickListener */
    protected void onItemClick(ViewHolder holder, int position) {
        if (onItemClickListener != null) onItemClickListener.onItemClick(holder, position);
    }

    protected void bindClick(final ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) onItemClick(holder, position);
            }
        });
    }
}
