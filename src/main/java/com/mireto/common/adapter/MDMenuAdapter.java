/*
 * Shows each tag group as a three-column grid row and keeps at most one checked tag per group. The
 * choice is held both in the tags' check flags and in hashMap, keyed by group position. A tap
 * updates the flags and the map, redraws that group's grid and reports the tapped tag to callBack.
 * setDatas replaces the groups and empties hashMap.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.mireto.common.model.TagModel;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 标签筛选菜单：每一行是一组标签（MenuItemAdapter 按钮），每组单选
 * 选中结果按组下标存在 hashMap 中，点击标签后回调该标签
 */
public class MDMenuAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<TagModel>> datas = new ArrayList<>();
    /**
     * Maps each group position to its checked tag; a group with nothing checked has no entry.
     * getHashMap returns this live map, not a copy.
     */
    private HashMap<Integer, TagModel> hashMap = new HashMap<>();
    private TextCallBackListener callBack;

    public MDMenuAdapter(Context context, List<List<TagModel>> datas) {
        this.mContext = context;
        // The groups are copied into an owned list, but the inner lists and tags are shared with
        // the caller.
        this.datas.addAll(datas);
    }

    public void setDatas(List<List<TagModel>> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        hashMap.clear();
        notifyDataSetChanged();
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    public HashMap<Integer, TagModel> getHashMap() {
        return hashMap;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CustomGridView gridView;
        if (convertView == null) {
            gridView = new CustomGridView(mContext);
            gridView.setNumColumns(3);
            int space = DensityUtil.dip2px(mContext, 8);
            gridView.setHorizontalSpacing(space);
            gridView.setVerticalSpacing(space);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setPadding(space, space, space, space);
            convertView = gridView;
        } else {
            gridView = (CustomGridView) convertView;
        }
        final List<TagModel> group = datas.get(position);
        // A new item adapter is made on every bind, so a recycled grid always shows the group at
        // this position.
        final MenuItemAdapter itemAdapter = new MenuItemAdapter(mContext, group);
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                TagModel tag = group.get(index);
                TagModel old = hashMap.get(position);
                // Compares by identity. In group 0: tapping A with nothing checked stores 0 to A;
                // tapping B unchecks A and stores 0 to B; tapping B again unchecks it and removes
                // key 0.
                if (old == tag) {
                    tag.setCheck(false);
                    hashMap.remove(position);
                } else {
                    if (old != null) {
                        old.setCheck(false);
                    }
                    tag.setCheck(true);
                    hashMap.put(position, tag);
                }
                itemAdapter.notifyDataSetChanged();
                // Fires on deselect as well; the tag's check flag then reads false.
                if (callBack != null) {
                    callBack.onSuccess(tag);
                }
            }
        });
        return convertView;
    }
}
