/*
 * Shows a small image popup whose picture is chosen by a type fixed at construction, placed at a
 * corner of the anchor's window. Callers set its size with setWidth or one of four dp presets.
 * They then place or hide it with showAtLocation or showAtLocationLand, where a position other
 * than 1 or 2 dismisses it instead of showing it.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;

public class LogoPop {

    /**
     * 1 and 2 pick two drawables and 3 paints the image and root black. Any other value leaves the
     * layout's own look.
     */
    private final int Type;
    private PopupWindow popWind;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    /**
     * Public, so callers can reach the inflated layout directly.
     */
    public View contentView;
    private int screenWidth;
    private ImageView image;

    public LogoPop(Activity act, int Type) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_logo_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        this.Type = Type;

        initViews();
        initPopWindow();
    }

    private void initViews() {
        image = (ImageView) contentView.findViewById(R.id.edu_v_logo_image);
        if (Type == 1) {
            image.setBackgroundResource(R.drawable.icon_edu_bar);
        } else if (Type == 2) {
            image.setBackgroundResource(R.drawable.icon_logo_right);
        } else if (Type == 3) {
            image.setBackgroundColor(Color.BLACK);
            contentView.setBackgroundColor(Color.BLACK);
        }
    }

    private void initPopWindow() {
        // Wrap-content size until a setter changes it. It is created focusable but switched off on
        // the next lines, so the popup does not take focus.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setFocusable(false);
        popWind.setOutsideTouchable(false);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 设置显示的比例
     *
     * @param ratio 占屏幕宽度的比例
     */
    public void setWidth(double ratio) {
        // E.g. 0.25 of a 1080 px screen is 270 px.
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }


    public void showAsDropDown(View v) {
        if (act.isFinishing())
            return;
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v, int position, int mini_screen) {
        if (act.isFinishing())
            return;
        // Positions 1 and 2 both land at the top left, offset mini_screen px across and 77 dp
        // down. Any other position hides the popup if it is showing.
        if (position == 1 || position == 2) {
            popWind.showAtLocation(v, Gravity.TOP | Gravity.LEFT, mini_screen, DensityUtil.dip2px(mContext, 77));
        } else {
            if (popWind != null && popWind.isShowing())
                popWind.dismiss();
        }
    }

    /**
     * Position 1 is the top-left corner and 2 the top-right, both with no offset. witdh does not
     * affect placement.
     */
    public void showAtLocationLand(View v, int postion, int witdh) {
        if (act.isFinishing())
            return;
        if (postion == 1) {
            popWind.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
        } else if (postion == 2) {
            popWind.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, 0);
        } else {
            if (popWind != null && popWind.isShowing())
                popWind.dismiss();
        }
    }


    public void dismiss() {
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    /**
     * Each preset sets both width and height in dp: this one 150 × 50, setLargest 70 × 30,
     * setSmaller 80 × 24 and setSmallest 35 × 30.
     */
    public void setLarger() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 150));
        popWind.setHeight(DensityUtil.dip2px(mContext, 50));
    }

    public void setLargest() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 70));
        popWind.setHeight(DensityUtil.dip2px(mContext, 30));
    }

    public void setSmaller() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 80));
        popWind.setHeight(DensityUtil.dip2px(mContext, 24));
    }

    public void setSmallest() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 35));
        popWind.setHeight(DensityUtil.dip2px(mContext, 30));
    }
}
