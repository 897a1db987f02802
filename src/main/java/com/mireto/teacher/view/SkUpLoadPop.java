/*
 * Offers two choices, the school and me text views, in a PopupWindow and dims the host activity
 * while it is open. Each choice runs its optional PopCallBack and then closes the window. Dimming
 * writes alpha into the activity window's LayoutParams object captured at construction. Each show
 * method sets alpha to 0.7 before showing, and both dismiss() and the window's dismiss listener
 * set it back to 1.0, so the screen is restored however the window closes.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.PopCallBack;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SkUpLoadPop {
    private Activity act;
    private Context mContext;
    private LinearLayout container;
    private TextView tv_school,tv_me;
    private PopupWindow popWind;
    private PopCallBack schoolCallBack,meCallBack;

    private View contentView;
    private LayoutInflater inflater;
    private int screenWidth,screenHeight;
    /**
     * This is the activity window's own attributes object, and changes to it take effect only when
     * passed back through setAttributes.
     */
    private WindowManager.LayoutParams lp;
    public SkUpLoadPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_sk_upload_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        screenHeight = act.getResources().getDisplayMetrics().heightPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        container = (LinearLayout) contentView.findViewById(R.id.edu_v_qq_container);
        tv_school = (TextView) contentView.findViewById(R.id.edu_v_upload_school);
        tv_me = (TextView) contentView.findViewById(R.id.edu_v_upload_me);
        // The callback runs first, and the window closes whether or not a callback was set.
        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(schoolCallBack!=null){schoolCallBack.onSuccess();}
                dismiss();
            }
        });
        tv_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(meCallBack!=null){meCallBack.onSuccess();}
                dismiss();
            }
        });
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView, WRAP_CONTENT,
                WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        // This covers closes that don't go through dismiss(), such as an outside tap or the back
        // key, so the activity is not left dimmed.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Screen width times ratio, truncated to whole pixels: 720 px at 0.5 gives 360 px.
     */
    public void setWidth(double ratio) {
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }
    /**
     * Sets an absolute width in pixels for callers that don't size by screen ratio.
     */
    public void setWidthPx(int px) {
        popWind.setWidth(px);
    }

    public void showAsDropDown(View v) {
        // Returns before dimming, so a finishing activity is not darkened.
        if (act.isFinishing()) return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v,0, - DensityUtil.dip2px(mContext,10));
    }
    public void showAsDropUp(View v) {
        if (act.isFinishing()) return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Uses showAsDropDown with a large negative y offset, dip2px(145), to raise the window up
        // over the anchor, and shifts it right by dip2px(12).
        popWind.showAsDropDown(v,DensityUtil.dip2px(mContext,12), - DensityUtil.dip2px(mContext,145));
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Also anchored below v rather than placed in the parent window, shifted right by
        // dip2px(30) with no vertical offset.
        popWind.showAsDropDown(v, DensityUtil.dip2px(mContext, 30), 0);
    }

    public void dismiss() {
        // Brightness is restored before closing, and the dismiss listener then sets the same value
        // again.
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setSchoolCallBack(PopCallBack schoolCallBack) {
        this.schoolCallBack = schoolCallBack;
    }

    public void setMeCallBack(PopCallBack meCallBack) {
        this.meCallBack = meCallBack;
    }
}
