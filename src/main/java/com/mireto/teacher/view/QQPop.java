/*
 * Shows a popup list of names built from CheckEntity items and reports the tapped entity through a
 * callback. Each show method first lowers the activity window's alpha through the shared lp
 * attributes. Both dismiss() and the dismiss listener set it back to 1, so the dimming is undone
 * however the popup closes. showAsDropDownForLast places the list above or below the anchor
 * depending on the space left on screen.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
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
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

public class QQPop {
    private PopupWindow popWind;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * Read once in the constructor.
     */
    private int screenWidth, screenHeight;
    private LinearLayout container;
    private PopCallBackListener callback;

    public QQPop(Activity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_qq_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        screenHeight = act.getResources().getDisplayMetrics().heightPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        container = (LinearLayout) contentView.findViewById(R.id.edu_v_qq_container);

    }

    private void initPopWindow() {
        // Default width is 100 dp with content height. The popup is focusable, and outside touches
        // close it.
        popWind = new PopupWindow(contentView, DensityUtil.dip2px(mContext, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        // Covers closes that bypass dismiss(), such as outside touches, so the window is undimmed
        // either way.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Appends one row per entity without clearing, so a second call adds to the existing rows; an
     * empty list adds nothing.
     */
    public void setDatas(List<CheckEntity> list) {
        for (final CheckEntity entity : list) {
            TextView textView = new TextView(mContext);
            // Rows are 36 dp tall, and the 14 sp text size is converted to pixels and set in px
            // units.
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 36)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, 14));
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.tranpant_bg_selector));
            textView.setTextColor(Color.BLACK);
            textView.setMovementMethod(ClickableMovementMethod.getInstance());//链接可点击
            textView.setText(entity.getName());
            textView.setLineSpacing(10, 1.0f);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes first, then notifies, so the callback runs with the window already
                    // undimmed.
                    dismiss();
                    if (callback != null) {
                        callback.onSuccess(entity);
                    }
                }
            });
            container.addView(textView);
        }
    }

    /**
     * 设置显示的比例
     *
     * @param ratio 占屏幕宽度的比例
     */
    public void setWidth(double ratio) {
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }

    public void setWidthPx(int px) {
        popWind.setWidth(px);
    }

    public void showAsDropDownForLast(View v, int HeightPx) {
        if (act.isFinishing())
            return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int vheight = v.getHeight();
        // rest is the room below the anchor. E.g. screen 1920, anchor top 1700 and height 100 give
        // 120. A HeightPx of 300 exceeds that, so the popup goes above at y = 1700 - 100 - 300 =
        // 1300; otherwise it sits 20 px below the anchor's bottom.
        int rest = screenHeight - location[1] - vheight;
        if (HeightPx > rest) {
            // The container background is swapped to match the side chosen.
            container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_white_6));
            popWind.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - vheight - HeightPx);
        } else {
            container.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_white_9));
            popWind.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + vheight + 20);
        }
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing())
            return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Drops down below the anchor, pulled up by 10 dp.
        popWind.showAsDropDown(v, 0, -DensityUtil.dip2px(mContext, 10));
    }

    public void showAtLocation(View v) {
        if (act.isFinishing())
            return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // This also drops down below the anchor, shifted 30 dp to the right.
        popWind.showAsDropDown(v, DensityUtil.dip2px(mContext, 30), 0);
    }

    public void dismiss() {
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallback(PopCallBackListener callback) {
        this.callback = callback;
    }
}
