/*
 * Lists students in a ListView, one row per StudentInfo showing the name, a fixed default photo
 * and a remove label. Tapping remove hands that row's StudentInfo to the listener given at
 * construction, and the caller decides what removal means. The adapter keeps its own copy of the
 * rows, filled by the constructor and replaced by setDatas.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.StudentInfo;

import java.util.ArrayList;
import java.util.List;

public class MemberSwarpAdapter extends BaseAdapter {

    private Context mContext;

    private List<StudentInfo> data = new ArrayList<>();

    private LayoutInflater inflater;
    private int total=0;
    TextCallBackListener  backListener;

    /**
     * Copies the items of list into the adapter's own list, so later changes to the caller's list
     * are not seen until setDatas is called; pushListener is called on every remove tap without a
     * null check, so it must be non-null.
     */
    public MemberSwarpAdapter(Context ctx, List<StudentInfo> list, TextCallBackListener pushListener) {
        this.mContext = ctx;
        this.data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
        this.backListener=pushListener;
    }

    /**
     * Clears and refills the adapter's copy before notifying, so the ListView redraws from exactly
     * the new items.
     */
    public void setDatas(List<StudentInfo> list) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when setDatas changes the order or size of the
        // rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled convertView gets its
        // ViewHolder back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_member_swarp, null);
            holder.linearLayout = (LinearLayout) convertView;
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_member_name);
            holder.tv_remove = (TextView) convertView.findViewById(R.id.edu_i_member_remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The remove listener is replaced on every bind, so a recycled row reports the student now
        // at this position, not the one it showed first.
        final StudentInfo entity = data.get(position);
        SpaceUtil.initText(holder.tv_name, entity.getName());
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.edu_photo));
        holder.tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backListener.onSuccess(entity);
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        ImageView photo;//头像
        TextView tv_name;
        TextView tv_remove;
    }

}
