/*
 * Shows a horizontal, scrollable menu of CheckEntity items in a PopupWindow over an Activity. The
 * constructor inflates the layout, binds a ShouMenuAdapter to the list and builds the window, so
 * the adapter exists before setDatas or getAdapter are called. An optional hint view is made
 * visible when the menu drops down and hidden on each path that closes it, whether that is
 * dismiss(), the adapter's callback or the window's own dismissal.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.adapter.ShouMenuAdapter;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

//菜单pop
public class SKMenuPop {
    private RecyclerView rv_menu;
    /**
     * This list is also handed to the adapter at construction, and setDatas refills it in place
     * rather than replacing it.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private Activity act;
    private Context mContext;
    private View contentView;
    private LayoutInflater inflater;
    private PopupWindow popWind;
    private int screenWidth;
    private ShouMenuAdapter adapter;
    private WindowManager.LayoutParams lp;
    private View hintView;

    public SKMenuPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_sk_menu, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        rv_menu = (RecyclerView) contentView.findViewById(R.id.edu_act_rv_menu);
        LinearLayoutManager ms = new LinearLayoutManager(mContext);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_menu.setLayoutManager(ms);
        adapter = new ShouMenuAdapter(act, datas);
        rv_menu.setAdapter(adapter);

        // When the adapter reports success through its PopCallBack, the menu closes and the hint
        // view is hidden.
        adapter.setPopCallBack(new PopCallBack(){

            @Override
            public void onSuccess() {
                dismiss();
            }
        });

    }

    /**
     * A null list throws at addAll after datas has already been cleared.
     */
    public void setDatas(List<CheckEntity> data) {
        datas.clear();
        datas.addAll(data);
        adapter.setDatas(datas);
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView, WRAP_CONTENT,
                WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setFocusable(true);
        popWind.setAnimationStyle(R.style.AnimationPopExpande);
        // Dismissals the window makes by itself, such as an outside tap, are routed through
        // dismiss() so the hint view is hidden too.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * The width is the screen width times ratio, truncated to whole pixels: 1080 px at 0.45 gives
     * 486 px. It applies the next time the window is shown.
     */
    public void setWidth(double ratio) {
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing()) return;
        if(hintView!=null){hintView.setVisibility(View.VISIBLE);}
        // The x offset from DensityUtil.dip2px(80) shifts the menu right, and the negative y
        // offset lifts it up from the anchor's bottom edge, so the menu can overlap the anchor.
        popWind.showAsDropDown(v, DensityUtil.dip2px(mContext,80), - DensityUtil.dip2px(mContext,100));
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) return;
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if(hintView!=null){hintView.setVisibility(View.GONE);}
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public ShouMenuAdapter getAdapter(){
        return adapter;
    }


    public void setHintView(View hintView) {
        this.hintView = hintView;
    }
}
