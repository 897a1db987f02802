/*
 * Wraps a PopupWindow built from one inflated layout with four clickable rows, each routed to its
 * own PopCallBack slot. The constructor inflates the layout, looks up the rows and labels, and
 * then builds the window, so every public method can rely on popWind and the views existing.
 * Showing dims the host activity's window to 0.7 alpha through the shared LayoutParams lp. The
 * dismiss listener calls dismiss(), so every close, including a tap outside the popup, sets it
 * back to 1. Callers set labels with initDatas, or hide rows with hiddenCreate or hiddenScan,
 * before showing.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.PopCallBack;

public class DrowTopPop {
    private PopupWindow popWind;
    private View contentView;
    private Context mContext;
    private Activity act;
    private LayoutInflater inflater;
    private int screenWidth;
    /**
     * The host window's attributes object, read once here. The show and dismiss methods change its
     * alpha and write it back, so the dim level lives in this one shared instance.
     */
    private WindowManager.LayoutParams lp;

    private LinearLayout ll_top, ll_bottom, ll_create, ll_scan;
    private TextView tv_fst, tv_scd, tv_scan, tv_thd;

    private PopCallBack callback;
    private PopCallBack callback2;
    private PopCallBack callback3;
    private PopCallBack callback4;

    /**
     * mContext is the application context and is used only for dp conversion; inflation and window
     * access go through the activity itself.
     */
    public DrowTopPop(Activity activity) {
        this.act = activity;
        this.mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_down_top, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews(){
        ll_top = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_sure);
        ll_bottom = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_cancle);
        ll_scan = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_scan);
        ll_create = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_create);

        tv_fst = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_fst);
        tv_scd = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_scd);
        tv_scan = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_scan);
        tv_thd = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_thd);
        // The top, bottom and scan rows run callback, callback2 and callback4 respectively when
        // set, and then close the popup. An unset callback still closes it.
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onSuccess();
                }
                dismiss();
            }
        });
        ll_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback2 != null){
                    callback2.onSuccess();
                }
                dismiss();
            }
        });
        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback4 != null){
                    callback4.onSuccess();
                }
                dismiss();
            }
        });
        // The create row runs callback3 but does not call dismiss(), so the popup stays open after
        // this tap unless the callback closes it.
        ll_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback3 != null){
                    callback3.onSuccess();
                }
            }
        });
    }

    /**
     * Hides the create and top rows. The two-label initDatas calls this, and nothing here makes
     * those rows visible again afterwards.
     */
    public void hiddenCreate(){
        if (ll_create != null)
            ll_create.setVisibility(View.GONE);
        if (ll_top != null)
            ll_top.setVisibility(View.GONE);
    }

    public void hiddenScan(){
        if (ll_create != null)
            ll_create.setVisibility(View.GONE);
        if (ll_scan != null)
            ll_scan.setVisibility(View.GONE);
    }

    /**
     * Two-label form: hides the create and top rows first, then fills the first and second labels.
     * The null checks skip any label view the layout does not contain.
     */
    public void initDatas(String first_item, String second_item){
        hiddenCreate();
        if (tv_fst != null)
        tv_fst.setText(first_item);
        if (tv_scd != null)
        tv_scd.setText(second_item);
    }

    /**
     * Three-label form leaves row visibility untouched, so rows hidden by an earlier call stay
     * hidden.
     */
    public void initDatas(String first_item, String second_item, String third_item){
        if (tv_fst != null)
            tv_fst.setText(first_item);
        if (tv_scd != null)
            tv_scd.setText(second_item);
        if (tv_thd != null)
            tv_thd.setText(third_item);
    }

    private void initPopWindow(){
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background drawable combined with outside-touchable lets a tap outside the popup close
        // it, which fires the listener below.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Routes every dismissal, outside taps included, through dismiss(), so the
                // activity window's alpha returns to 1.
                dismiss();
            }
        });
    }

    /**
     * Width is a truncated fraction of the screen width in pixels. For example, scale 0.4 on a
     * 1080-pixel screen gives 432.
     */
    public void setWidth(double scale){
        int screenW = (int) (screenWidth * scale);
        popWind.setWidth(screenW);
    }

    /**
     * Returns without showing if the activity is finishing. Otherwise it dims the activity window
     * to 0.7 and then anchors the popup below v.
     */
    public void showAsDropDown(View v){
        if (act.isFinishing()){
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v){
        if (act.isFinishing()){
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Uses right gravity with an x offset of 15dp and a y offset of -50dp. DensityUtil
        // converts both offsets from dp to pixels.
        popWind.showAtLocation(v, Gravity.RIGHT, DensityUtil.dip2px(mContext, 15), -DensityUtil.dip2px(mContext, 50));
    }

    public void dismiss(){
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    /**
     * Closes the window without touching alpha here. The dismiss listener still runs dismiss(),
     * which restores it.
     */
    public void dismissBlack(){
        popWind.dismiss();
    }

    public boolean isShowing(){
        return popWind.isShowing();
    }

    public void setCallback(PopCallBack callback) {
        this.callback = callback;
    }

    public void setCallback2(PopCallBack callback2) {
        this.callback2 = callback2;
    }

    public void setCallback3(PopCallBack callback3) {
        this.callback3 = callback3;
    }

    public void setCallback4(PopCallBack callback4) {
        this.callback4 = callback4;
    }
}
