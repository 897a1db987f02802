/*
 * Wraps a PopupWindow holding one button that opens AskQueActivity for the public space whose id
 * and name the caller has set. The constructor inflates the layout, looks up the button and builds
 * the window once. Callers may then size it with setWidth and show it either under an anchor or
 * pinned to the bottom-right corner. The id and name are read only when the button is tapped, so
 * the setters can be called before or after showing.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.parent.activity.AskQueActivity;

public class AnswerPop {
    private PopupWindow popWind;

    private View contentView;
    private LayoutInflater inflater;
    private int screenWidth;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private String publicId;
    private String publicName;

    private TextView tv_answer;

    public AnswerPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_answer_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;

        initViews();
        initPopWindow();
    }

    private void initViews() {
        tv_answer = (TextView) contentView.findViewById(R.id.edu_f_answer_btn_submit);
        setClick();
    }

    private void setClick() {
        tv_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is started from the application context rather than the activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is set; if a setter was never called, that
                // extra is passed as null.
                Intent intent = new Intent(mContext, AskQueActivity.class);
                intent.putExtra("publicId", publicId);
                intent.putExtra("publicName", publicName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // Focus is turned off after the constructor requested it, and outside touches do not close
        // the window, so callers close it with dismiss().
        popWind.setFocusable(false);
        popWind.setOutsideTouchable(false);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
    }

    public void setWidth(double width) {
        // width is a fraction of the screen width in pixels, truncated: 0.8 on a 1080 px screen
        // gives 864.
        int w = (int) (width * screenWidth);
        popWind.setWidth(w);
    }

    public void showAsDropDown(View v) {
        // Does not show while the activity is finishing, so no popup is attached to a closing
        // window.
        if (act.isFinishing()) {
            return;
        }

        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) {
            return;
        }
        // Anchored to the bottom-right of the window that holds v, inset 15 dp from both edges.
        popWind.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT,
                DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15));
    }

    public void dismiss() {
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }
}
