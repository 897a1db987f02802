/*
 * Shows a popup with four period choices, day, week, month and year, either below a view or
 * centred, and dims the activity window while it is open. Tapping a choice sends its key string to
 * the TextCallBackListener and closes the popup; setCheck highlights one key by first giving all
 * four the light background and then the chosen one the grass background. The constructor inflates
 * the layout, wires the clicks and builds the PopupWindow, so every other method can be used right
 * after construction. The window alpha is shared with the activity: showing sets 0.7, and both
 * dismiss and the dismiss listener set it back to 1.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * 时间栏目弹出框
 */
public class VoiceDateView {

    private PopupWindow popWind;
    /**
     * The activity's own window attributes; alpha changes here take effect only when passed back
     * through setAttributes.
     */
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private View contentView;
    private Activity act;
    private Context mContext;
    /**
     * Pixel width used by setWidth to size the popup as a fraction of the screen.
     */
    private int screenWidth;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_month;
    private TextView tv_year;
    /**
     * Optional; with none set a tap still closes the popup.
     */
    private TextCallBackListener callBackListener;

    public VoiceDateView(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        // Inflated without a parent since the PopupWindow supplies the container.
        contentView = inflater.inflate(R.layout.edu_v_voice_date, null);
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        tv_day = (TextView) contentView.findViewById(R.id.edu_v_date_day);
        tv_week = (TextView) contentView.findViewById(R.id.edu_v_date_week);
        tv_month = (TextView) contentView.findViewById(R.id.edu_v_date_month);
        tv_year = (TextView) contentView.findViewById(R.id.edu_v_date_year);
        setClick();
    }

    //选中项的背景
    public void setCheck(String type) {
        // All four are reset first so an earlier selection does not stay highlighted; a null or
        // unknown type leaves none highlighted.
        tv_day.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_24));
        tv_week.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_24));
        tv_month.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_24));
        tv_year.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_24));
        // TextUtils.equals accepts null, so a null type simply matches nothing.
        if (TextUtils.equals(type, "day")) {
            tv_day.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_grassbg));
        } else if (TextUtils.equals(type, "week")) {
            tv_week.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_grassbg));
        } else if (TextUtils.equals(type, "month")) {
            tv_month.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_grassbg));
        } else if (TextUtils.equals(type, "year")) {
            tv_year.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_grassbg));
        }
    }

    private void setClick() {
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    // The keys sent here are the same strings setCheck recognises.
                    callBackListener.onSuccess("day");
                }
                dismiss();
            }
        });
        tv_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    callBackListener.onSuccess("week");
                }
                dismiss();
            }
        });
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    callBackListener.onSuccess("month");
                }
                dismiss();
            }
        });
        tv_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    callBackListener.onSuccess("year");
                }
                dismiss();
            }
        });
    }

    private void initPopWindow() {
        // Focusable, so keys and touches go to the popup; it spans the full width until setWidth
        // is called.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background together with outside touchability lets a tap outside the popup
        // close it.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full brightness for closings that bypass dismiss(), such as outside
                // taps or the back key.
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 设置PopwindonW宽度--根据屏幕
     */
    public void setWidth(double per) {
        // per is a fraction of the screen, e.g. 1080 px × 0.8 = 864 px.
        int width = (int) (screenWidth * per);
        popWind.setWidth(width);
    }


    public void showAsDropDown(View target) {
        // For a finishing activity nothing is shown and the window alpha is left as it was.
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(target);
    }

    public void showAtLocation(View target) {
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(target, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // The dismiss listener sets the same alpha again, which is harmless.
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallBackListener(TextCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Exposes the window for settings this class does not cover.
     */
    public PopupWindow getPopWind() {
        return popWind;
    }
}
