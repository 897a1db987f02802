/*
 * Base for ListView adapters whose subclasses supply getView. Items live in a copy owned by the
 * adapter, so changes to the caller's list do not show until setDatas.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter的公共部分：持有一份自己的数据副本，setDatas 整体替换后刷新
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> datas = new ArrayList<>();
    protected LayoutInflater inflater;

    public ListBaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        // The constructor's list must not be null; its items are copied, not the list itself.
        this.datas.addAll(list);
        this.inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<T> list) {
        // 先复制，传入的列表是什么都不影响替换
        List<T> newList = new ArrayList<>(list);
        // If list is this adapter's own datas, clearing first would also empty the source; the
        // copy made above keeps the items.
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
}
