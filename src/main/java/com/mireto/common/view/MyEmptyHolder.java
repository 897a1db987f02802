/*
 * Holds the placeholder row shown while a list loads or is empty, switching between a loading
 * panel with an animated image and an empty-hint panel. Both shorter InitLoad overloads go through
 * the three-argument boolean version, which sets the visibilities; the String overload may then
 * replace the hint text.
 */
package com.mireto.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;

/**
 * 列表为空（或加载中）时显示的占位项，布局为 edu_v_space_empty
 */
public class MyEmptyHolder extends RecyclerView.ViewHolder {

    public LinearLayout ll_empty;
    public LinearLayout ll_loading;
    public ImageView imv_load;
    public TextView tv_empty;
    public TextView tv_go;

    public MyEmptyHolder(View itemView) {
        super(itemView);
        ll_empty = (LinearLayout) itemView.findViewById(R.id.edu_f_ll_hint);
        ll_loading = (LinearLayout) itemView.findViewById(R.id.edu_f_teach_loading);
        imv_load = (ImageView) itemView.findViewById(R.id.edu_f_empty_loading);
        tv_empty = (TextView) itemView.findViewById(R.id.edu_v_space_tv_empty);
        tv_go = (TextView) itemView.findViewById(R.id.edu_f_space_start_attention);
    }

    /**
     * showLoading 为 true 时显示加载动画，否则显示空数据提示
     */
    public void InitLoad(Context mContext, boolean showLoading) {
        InitLoad(mContext, showLoading, false);
    }

    /**
     * showGo：空数据时是否显示“去关注”之类的跳转按钮
     */
    public void InitLoad(Context mContext, boolean showLoading, boolean showGo) {
        if (showLoading) {
            ll_loading.setVisibility(View.VISIBLE);
            // Reloads the image through GlideLoadUtils on every call that shows loading.
            GlideLoadUtils.getInstance().glideLoad(mContext, R.drawable.edu_v_load_book, imv_load);
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_loading.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
            // findViewById returns null when the id is missing from itemView, so this view is
            // treated as optional.
            if (tv_go != null) {
                tv_go.setVisibility(showGo ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * emptyStr 不为空时替换空数据提示文字
     */
    public void InitLoad(Context mContext, boolean showLoading, String emptyStr) {
        InitLoad(mContext, showLoading, false);
        // Empty or null text leaves the previous hint in place, and that hint stays on a reused
        // holder.
        if (!showLoading && !TextUtils.isEmpty(emptyStr)) {
            tv_empty.setText(emptyStr);
        }
    }
}
