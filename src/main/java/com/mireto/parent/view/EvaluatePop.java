/*
 * Shows a three-option rating popup in the middle of the screen and reports the chosen rating
 * through a TextCallBackListener. While it is visible the activity window is dimmed to 0.7 alpha;
 * both dismiss() and the dismiss listener put it back to 1.0, so closing by an outside tap also
 * restores it. The constructor captures each option's starting icon so a later choice can reset
 * the others before filling its own. The callback, if set, is called on each option tap, and the
 * popup stays open after a choice.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mireto.R;
import com.mireto.teacher.callback.TextCallBackListener;

//评价窗口
public class EvaluatePop {

    private PopupWindow popWind;

    private View contentView;
    private LayoutInflater inflater;
    private int screenWidth;
    private Activity act;
    private Context mContext;
    /**
     * Shared reference to the activity window's attributes; only its alpha is changed, and each
     * change takes effect only when pushed back with setAttributes.
     */
    private WindowManager.LayoutParams lp;
    private LinearLayout ll_noUse, ll_soSo, ll_useFul;
    private ImageView imv_noUse, imv_soSo, imv_useFul;
    private Drawable empty_noUse, empty_soSo, empty_useFul;

    private TextCallBackListener callback;


    public EvaluatePop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_evaluate_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;

        initViews();
        initPopWindow();
    }

    private void initViews() {
        ll_noUse = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_no_use);
        imv_noUse = (ImageView) contentView.findViewById(R.id.edu_v_imv_no_use);
        ll_soSo = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_so_so);
        imv_soSo = (ImageView) contentView.findViewById(R.id.edu_v_imv_so_so);
        ll_useFul = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_useful);
        imv_useFul = (ImageView) contentView.findViewById(R.id.edu_v_imv_useful);
        // These are the icons the layout defines for the unselected state, captured before any
        // click so resetIcons can restore them.
        empty_noUse = imv_noUse.getDrawable();
        empty_soSo = imv_soSo.getDrawable();
        empty_useFul = imv_useFul.getDrawable();

        setClick();
    }

    private void setClick() {
        // Each option fills its own icon and reports a fixed rating: 1, 2 or 3 for the three
        // options. The other icons are reset first, so only the latest choice stays filled.
        ll_noUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIcons();
                imv_noUse.setImageResource(R.mipmap.edu_evaluate_full);
                if (callback!=null){
                    callback.onSuccess(1);
                }
            }
        });

        ll_soSo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIcons();
                imv_soSo.setImageResource(R.mipmap.edu_evaluate_full);
                if (callback!=null){
                    callback.onSuccess(2);
                }
            }
        });

        ll_useFul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIcons();
                imv_useFul.setImageResource(R.mipmap.edu_evaluate_full);
                if (callback!=null){
                    callback.onSuccess(3);
                }
            }
        });
    }

    private void resetIcons() {
        imv_noUse.setImageDrawable(empty_noUse);
        imv_soSo.setImageDrawable(empty_soSo);
        imv_useFul.setImageDrawable(empty_useFul);
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // Outside touches close the window through the dismiss listener below rather than through
        // dismiss(), so the listener must also restore the alpha.
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Fraction of the screen width in pixels, truncated: 0.5 on a 720 px screen gives 360.
     */
    public void setWidth(double width) {
        int w = (int) (width * screenWidth);
        popWind.setWidth(w);
    }

    public void showAsDropDown(View v) {
        // Returning early while the activity is finishing also skips the dimming, so the window is
        // not dimmed without a popup whose dismissal would undo it.
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(v, Gravity.CENTER,
                0, 0);
    }

    public void dismiss() {
        // Alpha is restored before dismissing, and the dismiss listener then sets the same value
        // again.
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
