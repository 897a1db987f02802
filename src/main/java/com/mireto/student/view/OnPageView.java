/*
 * A page-jump popup for moving through a set of questions: two tap targets report "previous" and
 * "next" through their callbacks, and a seek bar maps a drag position to a question number.
 * setDatas turns the current and total counts into seek-bar progress, treated as a percentage out
 * of 100. While dragging, each change is turned back into a one-based number and shown in a toast.
 * Releasing the bar sends that number to callBackListener. The activity window's attributes in lp
 * are shared by every show and dismiss path: showing dims the window to 0.7 and dismissing
 * restores 1.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

public class OnPageView {

    private PopupWindow popWind;
    private LayoutInflater inflater;
    private View contentView;
    private LayoutParams lp;
    private Activity act;
    private Context mContext;
    private TextView left, right;
    private SeekBar seekBar;

    private int length = 0;//试题总个数
    /**
     * One-based question number. setDatas sets it, each seek-bar change recomputes it, and it is
     * sent to callBackListener when a drag ends.
     */
    private int current = 0;
    private TextCallBackListener callBackListener;
    private PopCallBack lastCallBack, nextCallBack;
    private int screenWidth;

    public OnPageView(Activity mActivity) {
        this.act = mActivity;
        this.mContext = mActivity.getApplicationContext();
        // lp is the host window's own attributes object; changing alpha and passing it back
        // through setAttributes dims or undims the whole activity behind the popup.
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_on_page, null);
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;

        initViews();
        initPopWindow();
    }

    private void initViews() {

        left = (TextView) contentView.findViewById(R.id.edu_v_page_left);
        right = (TextView) contentView.findViewById(R.id.edu_v_page_right);
        seekBar = (SeekBar) contentView.findViewById(R.id.edu_f_page_seekbar);

        setClick();
    }

    private void setClick() {
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastCallBack != null) lastCallBack.onSuccess();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextCallBack != null) nextCallBack.onSuccess();
            }
        });

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked example: with length 20 and progress 37, 0.37 × 20 = 7.4, which rounds to
                // 7. Progress 0 rounds to 0 and is raised to 1 below, so the toast never shows
                // 0/20. Before setDatas, length is 0, so every drag gives 1.
                float persent = progress / 100f;

                current = Math.round(length * persent);

                if (current == 0) current = 1;
                ToastUtil.showShortToast(current + "/" + length);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports only on release, so the listener gets the final position once rather
                // than once per step.
                if (callBackListener != null) {
                    callBackListener.onSuccess(current);
                }
            }
        });

    }

    private void initPopWindow() {
        // The popup fills the width, wraps its content height and takes focus. Together with the
        // background drawable, this lets the outside-touch setting dismiss it.
        popWind = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);

        popWind.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, including outside touches that skip dismiss(), so
                // the dimming is always undone.
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    public void setDatas(int currentPosition, int length) {
        // Zero or negative values are ignored, which keeps setProgress from dividing by zero.
        if (length > 0 && currentPosition > 0) {
            this.current = currentPosition;
            this.length = length;
            setProgress();
        }
    }

    private void setProgress() {
        // Example: current 7 of length 20 gives 0.35, so progress is 35. Setting progress also
        // fires onProgressChanged, which recomputes current as round(20 × 0.35) = 7 and shows the
        // toast.
        float persent = (float) current / (float) length;

        int progress = Math.round(persent * 100);
        seekBar.setProgress(progress);
    }


    public void setWidth(double percent) {
        // Truncates toward zero; for example, 0.8 of a 1080 px screen gives 864 px.
        int width = (int) (screenWidth * percent);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing()) return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Centred in the window that holds v, with no offset.
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // Restores full opacity before dismissing; the dismiss listener then sets the same value
        // again.
        lp.alpha = 1;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallBackListener(TextCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void setLastCallBack(PopCallBack lastCallBack) {
        this.lastCallBack = lastCallBack;
    }

    public void setNextCallBack(PopCallBack nextCallBack) {
        this.nextCallBack = nextCallBack;
    }

    public PopupWindow getPopWind() {
        return popWind;
    }
}
