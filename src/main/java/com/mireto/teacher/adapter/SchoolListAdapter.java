/*
 * Lists schools as full-width rows, and only the chosen school shows a check mark. A tap clears
 * every flag and sets the tapped one, redraws, and passes the tapped CheckEntity to the
 * TextCallBackListener. An empty list shows a single placeholder row, driven by setShowLoading and
 * setEmptyStr, in place of school rows.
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
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换我的学校适配器
 *
 */
public class SchoolListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CheckEntity> mDatas = new ArrayList<CheckEntity>();
    private Context mContext;
    private int screenWidth;
    private TextCallBackListener callBcak;
    /**
     * Kept apart from the default type 0, so the placeholder row is created through MyEmptyHolder.
     */
    private static final int VIEW_TYPE = -1;
    /**
     * Consulted only when the placeholder row binds.
     */
    private boolean showLoading;
    private String emptyStr;

    public SchoolListAdapter(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        mContext = context;
    }

    public void setDatas(List<CheckEntity> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the placeholder is shown; two schools give two
        // rows.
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
            // School rows are only created while mDatas is non-empty, so position indexes it
            // directly.
            final CheckEntity model = mDatas.get(position);
            SpaceUtil.initText(myHolder.tv_title, model.getName());
            // 改变linearLayout 大小
            ViewGroup.LayoutParams params = myHolder.linearLayout.getLayoutParams();
            // Width is taken from the display metrics read in the constructor, and height is a
            // fixed 48dp.
            params.width = screenWidth;
            params.height = DensityUtil.dip2px(mContext, 48);
            myHolder.linearLayout.setLayoutParams(params);
            boolean boo = model.isCheck();
            if (boo) {
                myHolder.imv_check.setVisibility(View.VISIBLE);
            } else {
                myHolder.imv_check.setVisibility(View.GONE);
            }
            // Set again on each bind, so a recycled row refers to its current school.
            setClick(myHolder, model);
        } else if (holder instanceof MyEmptyHolder) {
            MyEmptyHolder myHolder = (MyEmptyHolder) holder;
            myHolder.InitLoad(mContext, showLoading, emptyStr);
        }
    }

    private void setClick(MyHolder holder, final CheckEntity model) {
        // 点击
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags first leaves exactly one school checked after any tap;
                // tapping the already checked school keeps it checked.
                for (CheckEntity entity : mDatas) {
                    entity.setCheck(false);
                }
                model.setCheck(true);
                notifyDataSetChanged();
                if (callBcak != null) {
                    // The listener receives the tapped entity itself.
                    callBcak.onSuccess(model);
                }
            }
        });
    }

    public void setCallBcak(TextCallBackListener callBcak) {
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
            // The row layout's root must be a LinearLayout for this cast.
            linearLayout = (LinearLayout) convertView;
            imv_check = (ImageView) convertView.findViewById(R.id.edu_v_imv_arrowright);
            tv_title = (TextView) convertView.findViewById(R.id.edu_v_tv_left);
        }
    }

}
