/*
 * Hosts a vertical RecyclerView whose adapter is supplied from outside through setAdapter, and
 * sizes its items for that adapter. initGridView derives an item width from the shorter screen
 * side and hands it to the adapter. In portrait on a non-pad screen the width is split three ways,
 * otherwise five ways. This runs once when the view is first built and again on each configuration
 * change. setAdapter has to be called before the first onCreateView, because initView is the only
 * place the adapter is attached to the list.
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

public class MyDynamicFragment extends Fragment {
    private RecyclerView lv_space;
    private SpaceRecyAdapter adapter;
    private View view;
    private int rawWidth;
    private Activity act;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView, and with it the divider decoration,
        // runs once per fragment instance.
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

    private void initGridView(){
        if (mContext == null | act == null) {
            return;
        }
        WindowManager manager = act.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Taking the shorter side makes the width independent of the current orientation; the
        // branch below only decides how many columns share it.
        width = width > height ? height : width;
        // Example: a 1080×1920 display gives width 1080; if dip2px(40) returns 120, each portrait
        // item is (1080 − 120) / 3 = 320 pixels wide.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            // 竖屏
            this.rawWidth = (width - DensityUtil.dip2px(mContext, 40)) / 3;
            if (adapter!=null){
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        } else {
            // 分屏或横屏
            this.rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 5;
            if (adapter!=null){
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void initView(){
        lv_space = (RecyclerView) view.findViewById(R.id.edu_f_space_list);
        LinearLayoutManager linears = new LinearLayoutManager(act);
        lv_space.setLayoutManager(linears);
        lv_space.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg),(int) act.getResources().getDimension(R.dimen.one)));
        if (adapter!=null){
            lv_space.setAdapter(adapter);
            // Runs only once an adapter is attached, since the computed width is passed straight
            // to it.
            initGridView();
        }
    }
    public void setAdapter(SpaceRecyAdapter adapter){
        this.adapter = adapter;

    }
}
