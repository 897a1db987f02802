/*
 * Hosts a vertical RecyclerView of dynamic entries whose adapter is supplied from outside; the
 * fragment only adds the layout manager, a divider and the per-cell width. setAdapter has to be
 * called before the view is first created, because initView attaches the adapter only when it is
 * already present and setAdapter itself never attaches it. The cell width is recomputed on
 * configuration changes.
 */
package com.mireto.parent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.adapter.SpaceRecyAdapter;

/**
 * 存放公众号动态界面
 */
public class PublicDynamicFragment extends Fragment {

    /**
     * Kept after the first inflation so re-created views reuse the same layout and initView runs
     * only once.
     */
    private View view;
    private Context mContext;
    private Activity act;
    private SpaceRecyAdapter adapter;
    private RecyclerView lv_space;
    private int rawWidth;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both are needed by initGridView, which does nothing until attach has set them.
        mContext = context;
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initGridView();
    }

    private void initGridView() {
        if (((mContext == null) | (act == null))) {
            return;
        }
        WindowManager windownManager = act.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windownManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // The shorter side is used, so the width stays the same in portrait and landscape.
        width = width > height ? height : width;

        // Phones in portrait split the width into three cells after removing 40dp, while landscape
        // or tablet splits it into five after removing 50dp.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {// 竖屏，列数为3
            rawWidth = (width - DensityUtil.dip2px(mContext, 40)) / 3;
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        } else {// 横屏或平板，列数为5
            rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 5;
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        lv_space = ((RecyclerView) view.findViewById(R.id.edu_f_space_list));

        lv_space.setLayoutManager(new LinearLayoutManager(act));
        lv_space.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg),
                (int) act.getResources().getDimension(R.dimen.one)));
        // Without an adapter the list stays empty, and the width is not set until a later
        // configuration change.
        if (adapter != null) {
            lv_space.setAdapter(adapter);
            initGridView();
        }
    }

    /**
     * Only stores the reference, so it must come before the view is created to appear in the list.
     */
    public void setAdapter(SpaceRecyAdapter adapter) {
        this.adapter = adapter;
    }
}
