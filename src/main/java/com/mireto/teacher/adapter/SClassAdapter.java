/*
 * Shows the teacher's classes in a RecyclerView in one of two modes, switched by setEdit. Normal
 * mode hides the delete and arrow icons. Edit mode shows a delete icon on non-default classes and
 * makes the add-class tile visible. The view type is chosen by position: ADD_VIEW_TYPE goes to the
 * positions getItemViewType marks and NORMAL_VIEW_TYPE to the rest. A tap on delete passes the
 * class to delCallBack, and a tap on add calls addCallBack. setEdit only stores the flag, so the
 * caller must refresh the adapter afterwards for rows to be rebound.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TeaClassInfo;

import java.util.ArrayList;
import java.util.List;

public class SClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder compares only against NORMAL_VIEW_TYPE; any other type value is inflated
     * as the add tile.
     */
    private static final int NORMAL_VIEW_TYPE = 0;
    private static final int ADD_VIEW_TYPE = 2;
    private List<TeaClassInfo> mDatas = new ArrayList<>();
    private Context mContext;
    //是否是编辑状态
    private boolean isEdit;
    /**
     * Receives the TeaClassInfo whose delete icon was tapped; may be null, and taps are then
     * ignored.
     */
    private TextCallBackListener delCallBack;
    /**
     * Called with no arguments when the add tile is tapped; may be null.
     */
    private PopCallBack addCallBack;

    public SClassAdapter(Context context, List<TeaClassInfo> teaClassInfos) {
        this.mContext = context;
        this.mDatas.addAll(teaClassInfos);
    }

    public void setDatas(List<TeaClassInfo> list) {
        this.mDatas.clear();
        this.mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the add tile has a position; with 3 classes the
        // count is 3, and getItemViewType gives positions 0 and 1 the normal type and position 2
        // the add type.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the last item (or the only item of an empty list) is the add button
        if (position >= mDatas.size() - 1) {
            return ADD_VIEW_TYPE;
        }
        // RecyclerView.Adapter's default view type is 0, the same value as NORMAL_VIEW_TYPE.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == NORMAL_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.edu_i_s_class, parent, false);
            return new MyHolder(view);
        } else {
            View view = inflater.inflate(R.layout.edu_i_add_class2, parent, false);
            return new MyAddHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Binding dispatches on the holder's class rather than on the view type, so each branch
        // only touches the views its holder has.
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final TeaClassInfo entity = mDatas.get(i);
            SpaceUtil.initText(holder.tv_name, entity.getClassName());
            boolean isDefault = entity.isIfDefault();
            // In edit mode a default class keeps the delete icon's space with INVISIBLE but gets
            // no delete listener; only non-default classes are wired through setClick.
            if (isEdit) {
                if (isDefault) {
                    holder.imv_del.setVisibility(View.INVISIBLE);
                } else {
                    holder.imv_del.setVisibility(View.VISIBLE);
                    setClick(holder, entity);
                }
            } else {
                // Outside edit mode both icons are GONE, so the class name takes the full row.
                holder.imv_del.setVisibility(View.GONE);
                holder.imv_right.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof MyAddHolder) {
            MyAddHolder holder = (MyAddHolder) viewHolder;
            // The add tile is visible only in edit mode, but its click listener is set in both
            // modes.
            if (isEdit) {
                holder.container.setVisibility(View.VISIBLE);
            } else {
                holder.container.setVisibility(View.GONE);
            }
            holder.imv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addCallBack != null) {
                        addCallBack.onSuccess();
                    }
                }
            });
        }
    }

    private void setClick(MyHolder holder, final TeaClassInfo entity) {
        holder.imv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-short-circuit & still evaluates isEdit when delCallBack is null.
                // Checking isEdit at tap time means a listener set during edit mode does nothing
                // after setEdit(false).
                if (delCallBack != null & isEdit) {
                    delCallBack.onSuccess(entity);
                }
            }
        });
    }


    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView tv_name;
        ImageView imv_del;
        ImageView imv_right;

        public MyHolder(View convertView) {
            super(convertView);
            container = (LinearLayout) convertView.findViewById(R.id.edu_f_s_item_container);
            tv_name = (TextView) convertView.findViewById(R.id.edu_f_tv_class);
            imv_del = (ImageView) convertView.findViewById(R.id.edu_f_s_item_del);
            imv_right = (ImageView) convertView.findViewById(R.id.edu_f_s_item_right);
        }
    }

    class MyAddHolder extends RecyclerView.ViewHolder {
        ImageView imv_add;
        LinearLayout container;

        public MyAddHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView;
            imv_add = (ImageView) itemView.findViewById(R.id.edu_i_imv_add);
        }
    }

    /**
     * Stores the mode used by the next binds and by delete taps; rows already on screen keep their
     * look until the adapter is notified.
     */
    public void setEdit(boolean m) {
        isEdit = m;
    }

    public void setDelCallBack(TextCallBackListener callBack) {
        this.delCallBack = callBack;
    }

    public void setAddCallBack(PopCallBack callBack) {
        this.addCallBack = callBack;
    }
}
