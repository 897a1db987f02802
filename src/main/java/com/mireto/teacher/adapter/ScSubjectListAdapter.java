/*
 * Lists class subjects as full-width rows with a check mark on the selected ones. Tapping a row
 * flips only that subject's flag, so several can be checked at once. It then redraws and calls the
 * PopCallBack without arguments. When the list is empty, a single placeholder row from
 * MyEmptyHolder shows either a loading state or the text set through setShowLoading and
 * setEmptyStr. setDatas copies references, so the caller's TeaClassSub objects see the check
 * changes.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.TeaClassSub;

import java.util.ArrayList;
import java.util.List;

/**
 * 包班：全部科目列表
 *
 */
public class ScSubjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TeaClassSub> mDatas = new ArrayList<TeaClassSub>();
    private Context mContext;
    private int screenWidth;
    /**
     * Differs from the default type 0 returned by super, so the placeholder row gets its own
     * holder type.
     */
    private static final int VIEW_TYPE = -1;
    private PopCallBack callBcak;
    /**
     * Read only when the placeholder row binds, so it should be set before the data change that
     * redraws it.
     */
    private boolean showLoading;//是否显示加载时状态
    private String emptyStr;

    public ScSubjectListAdapter(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        mContext = context;
    }

    public void setDatas(List<TeaClassSub> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list reports one row so the placeholder can appear; 0 subjects gives 1 row, and
        // 3 subjects give 3 rows.
        return (mDatas.size() > 0) ? (mDatas.size()) : 1;
    }

    //依据是否填充数据返回布局
    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View holder = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(holder);
        }
        View layout = inflater.inflate(R.layout.edu_i_school_name, parent, false);
        return new MyHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) holder;
            // MyHolder rows exist only when mDatas has items, so the position always falls inside
            // the list.
            final TeaClassSub model = mDatas.get(position);
            SpaceUtil.initText(myHolder.tv_title, model.getSubject());
            // 改变linearLayout 大小
            ViewGroup.LayoutParams params = myHolder.linearLayout.getLayoutParams();
            // The row is forced to the screen width and a 48dp height, whatever the layout file
            // sets.
            params.width = screenWidth;
            params.height = DensityUtil.dip2px(mContext, 48);
            myHolder.linearLayout.setLayoutParams(params);
            // GONE rather than INVISIBLE, so unchecked rows leave no space for the icon.
            boolean boo = model.isCheck();
            if (boo) {
                myHolder.imv_check.setVisibility(View.VISIBLE);
            } else {
                myHolder.imv_check.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row acts on the subject it
            // now shows.
            setClick(myHolder, model);
        } else if (holder instanceof MyEmptyHolder) {
            MyEmptyHolder myHolder = (MyEmptyHolder) holder;
            myHolder.InitLoad(mContext, showLoading, emptyStr);
        }
    }

    private void setClick(MyHolder holder, final TeaClassSub model) {
        // 点击
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean boo = model.isCheck();
                // Only this subject changes; the others keep their state, allowing multiple
                // selection.
                model.setCheck(!boo);
                // Redraws every check icon before the callback runs.
                notifyDataSetChanged();
                if (callBcak != null) {
                    callBcak.onSuccess();
                }
            }
        });
    }

    public void setCallBcak(PopCallBack callBcak) {
        this.callBcak = callBcak;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setEmptyStr(String emptyStr) {
        this.emptyStr = emptyStr;
    }


    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tv_title;
        ImageView imv_check;

        public MyHolder(View convertView) {
            super(convertView);
            // The root of the row layout is cast directly, so it must be a LinearLayout.
            linearLayout = (LinearLayout) convertView;
            imv_check = (ImageView) convertView.findViewById(R.id.edu_v_imv_arrowright);
            tv_title = (TextView) convertView.findViewById(R.id.edu_v_tv_left);
        }
    }

}
