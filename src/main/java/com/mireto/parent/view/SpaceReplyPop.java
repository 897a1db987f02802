/*
 * Shows a two-row popup over an activity and dims that activity's window while the popup is open.
 * The constructor inflates the layout, wires the row clicks and builds a focusable PopupWindow 70%
 * as wide as the screen. Tapping the top row runs the first callback and tapping the bottom row
 * runs the second; either tap then closes the popup. Both callbacks must be set before a row can
 * be tapped. Every way of closing the popup sets the window alpha back to 1.0.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

public class SpaceReplyPop {

    private android.widget.PopupWindow popWind;
    private Context mContext;
    private View contentView;
    /**
     * This is the activity window's own attribute object, so alpha changes take effect only once
     * they are written back with setAttributes.
     */
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private Activity act;
    private int screenWidth;
    private LinearLayout tv_top;
    private LinearLayout tv_bottom;

    private PopCallBack callback;
    private PopCallBack callback2;

    public SpaceReplyPop(Activity act ){
        this.act = act;

        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);

        contentView = inflater.inflate(R.layout.edu_v_space_reply,null);

        screenWidth = act.getResources().getDisplayMetrics().widthPixels;

        initViews();
        initPopWindow();
    }


    private void initViews() {
        tv_top = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_sure);
        tv_bottom = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_cancle);
        tv_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback from setCallback runs before the popup closes, so it still sees the
                // popup as showing.
                callback.onSuccess();
                dismiss();
            }
        });

        tv_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bottom row uses the separate callback from setCallback2.
                callback2.onSuccess();
                dismiss();
            }
        });
    }

    private void initPopWindow() {
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is open.
        popWind = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // For example, a 1080 px wide screen gives 0.7 × 1080 = 756 px, and intValue drops any
        // fraction.
        Double wid = 0.7*screenWidth;
        int width = wid.intValue();
        popWind.setWidth(width);

        // With a background set and outside touch on, a tap outside the popup closes it.
        popWind.setBackgroundDrawable(new ColorDrawable());

        popWind.setOutsideTouchable(true);

        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // This also runs when the popup closes through an outside tap or the back key, so
                // the dim is removed even when dismiss() is never called.
                lp.alpha=1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * widthet is a fraction of the screen width, e.g. 0.5 on a 1080 px screen gives 540 px.
     */
    public void setWidth(double widthet){
        Double wid = widthet*screenWidth;
        int width = wid.intValue();
        popWind.setWidth(width);
    }

    public void showAsDropDown(View achor) {
        // Nothing is dimmed or shown once the activity is finishing.
        if (act.isFinishing()) {
            return;
        }
        lp.alpha=0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(achor);
    }

    public void showAtLocation(View achor) {
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // The popup is centred in the window that holds the anchor, with no offset.
        popWind.showAtLocation(achor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        lp.alpha=1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }


    /**
     * Hides the top row so that only the bottom row remains.
     */
    public void showSingleDelete(){
        if (tv_top != null){
            tv_top.setVisibility(View.GONE);
        }
    }

    public void showSingleReply(){
        // Hides the bottom row so that only the top row remains.
        if (tv_bottom != null){
            tv_bottom.setVisibility(View.GONE);
        }
    }

    public boolean isShowing(){
        return popWind.isShowing();
    }

    public void setCallback(PopCallBack callback){
        this.callback = callback;
    }

    public void setCallback2(PopCallBack callback2){
        this.callback2= callback2;
    }

}
