/*
 * Shows a popup where the user picks one of four options, A to D, then confirms, cancels, or lets
 * a countdown run out. Tapping an option row stores its letter in score and highlights only that
 * row's circle. Confirm and timeout report the letter through leftCallback, while cancel calls
 * rightCallback, and each of these dismisses the popup. While the popup is shown, the host window
 * is dimmed through the shared lp attributes, and both dismiss() and the dismiss listener set
 * alpha back to 1. Callers construct it, set callbacks and labels, then call a show method, and
 * each show restarts the countdown.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CountDownView;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionAnswers;

public class VotePop {
    private Activity act;
    private PopupWindow popWind;
    /**
     * Attribute object of the host window, fetched once and reused: its alpha is set to 0.7 while
     * the popup shows and back to 1 on dismissal.
     */
    private WindowManager.LayoutParams lp;
    /**
     * Application context, used only to load the circle drawables.
     */
    private Context mContext;
    private LayoutInflater inflater;
    private View contentView;
    private TextView tv_title;
    private TextView tv_sure;
    private TextView tv_cancle;
    private TextView tv_A;
    private TextView tv_B;
    private TextView tv_C;
    private TextView tv_D;
    private LinearLayout ll_A;
    private LinearLayout ll_B;
    private LinearLayout ll_C;
    private LinearLayout ll_D;
    private TextCallBackListener leftCallback;
    private PopCallBack rightCallback;
    private int screenWidth;
    /**
     * Only stored and returned for the caller; nothing in this class reads it.
     */
    private HWQuestionAnswers target;
    private CountDownView btnCount;
    /**
     * Letter of the current choice. It is null before the first tap or centered show, and
     * showAtLocation resets it to empty, so both null and empty mean no vote.
     */
    private String score;

    public VotePop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        // Inflated without a parent, so the PopupWindow sizes this root as WRAP_CONTENT unless
        // setWidth is called.
        contentView = inflater.inflate(R.layout.edu_v_vote_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_remarks_pop_title);
        tv_sure = (TextView) contentView.findViewById(R.id.edu_v_remarks_pop_left);
        tv_cancle = (TextView) contentView.findViewById(R.id.edu_v_remarks_pop_right);
        tv_A = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_A);
        tv_B = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_B);
        tv_C = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_C);
        tv_D = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_D);

        ll_A = (LinearLayout) contentView.findViewById(R.id.edu_f_remark_ll_A);
        ll_B = (LinearLayout) contentView.findViewById(R.id.edu_f_remark_ll_B);
        ll_C = (LinearLayout) contentView.findViewById(R.id.edu_f_remark_ll_C);
        ll_D = (LinearLayout) contentView.findViewById(R.id.edu_f_remark_ll_D);

        btnCount = (CountDownView) contentView.findViewById(R.id.btnCountDown);
        //设置最大时间，并开始倒计时
        btnCount.setCountdownTime(15);
        //设置模式
        btnCount.setModel(1);
        // The countdown starts each time the popup is shown, not when it is constructed.
        btnCount.setOnCountDownListener(new CountDownView.OnCountDownListener() {
            @Override
            public void onCountDown() {
                // On timeout the current choice, if any, is toasted and passed to leftCallback.
                dismiss();
                // No choice at timeout counts as giving up: only a toast, and neither callback
                // runs.
                if (TextUtils.isEmpty(score)) {
                    ToastUtil.showShortToast("放弃投票");
                } else {
                    if (leftCallback != null) {
                        leftCallback.onSuccess(score);
                    }
                    ToastUtil.showShortToast("投票:  " + score);
                }
            }
        });

        setClick();
    }

    private void setClick() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without a choice keeps the popup open and asks the user to pick one.
                if (TextUtils.isEmpty(score)) {
                    ToastUtil.showShortToast("请选择判定结果");
                    return;
                }
                if (leftCallback != null) {
                    leftCallback.onSuccess(score);
                }
                dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ignores the current choice and leaves score as it is.
                if (rightCallback != null) {
                    rightCallback.onSuccess();
                }
                dismiss();
            }
        });

        // Every row passes the same highlight drawable, so all four selected circles look alike.
        setScore(ll_A, "A", R.drawable.edu_circle_bg);
        setScore(ll_B, "B", R.drawable.edu_circle_bg);
        setScore(ll_C, "C", R.drawable.edu_circle_bg);
        setScore(ll_D, "D", R.drawable.edu_circle_bg);
    }

    /**
     * Wires one option row so that tapping it makes result the current choice and gives that row's
     * circle the res background.
     */
    private void setScore(final LinearLayout layout, final String result, final int res) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                score = result;
                initAll();
                // Only the row's first child is highlighted, and only if it is a TextView. A tap
                // on B sets score to "B", resets A to D to the normal circle, then gives B's
                // circle res.
                if (layout.getChildAt(0) instanceof TextView) {
                    TextView textView = (TextView) layout.getChildAt(0);
                    textView.setBackground(ContextCompat.getDrawable(mContext, res));
                }
            }
        });
    }

    /**
     * Clears every highlight; callers set the selected one afterwards.
     */
    private void initAll() {
        tv_A.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
        tv_B.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
        tv_C.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
        tv_D.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background drawable and outside touch enabled, taps outside or Back close the
        // popup without going through dismiss(). The listener below restores full alpha in that
        // case.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setLeft(String left) {
        if (tv_cancle != null) {
            tv_cancle.setText(left);
        }
    }

    public void setRight(String right) {
        if (tv_sure != null) {
            tv_sure.setText(right);
        }
    }

    public void setWidth(double widScale) {
        // The width is a fraction of the screen, for example 1080 px * 0.8 = 864 px. PopupWindow
        // applies it on the next show.
        int width = (int) (screenWidth * widScale);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View v) {
        // No popup or dimming is attempted on an activity that is finishing.
        if (act.isFinishing()) return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Unlike showAtLocation, this keeps the previous choice, highlight and title.
        popWind.showAsDropDown(v);
        btnCount.start();
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) return;
        // Clears the previous vote so an earlier choice is not reported by confirm or timeout.
        score = "";
        initAll();
        tv_title.setText("您的投票选择是：");
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
        btnCount.start();
    }

    public void dismiss() {
        // Alpha is restored here as well as in the dismiss listener. A dismissal from outside
        // touch reaches only the listener.
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setLeftCallback(TextCallBackListener leftCallback) {
        this.leftCallback = leftCallback;
    }

    public void setTarget(HWQuestionAnswers target) {
        this.target = target;
    }

    public HWQuestionAnswers getTarget() {
        return target;
    }

    public void setRightCallback(PopCallBack rightCallback) {
        this.rightCallback = rightCallback;
    }
}
