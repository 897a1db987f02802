/*
 * Shows a centered grading popup for one homework answer and returns the chosen grade as a string
 * through the left callback. setMultiple decides the mode before each showAtLocation. In single
 * mode there are two choices, right ("S") and wrong ("D"). In multiple mode there are five grades,
 * S to D: the right and wrong views are relabeled S and A, and the B, C and D rows are shown.
 * Every choice writes score and repaints the circle backgrounds. While the popup is open the
 * activity window is dimmed through the shared layout params, and each dismissal path restores it.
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
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionAnswers;

/**
 * 作业批注功能，正确/错误 等级判定
 */

public class RemarksPop {
    private PopupWindow popWind;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private View contentView;
    private int screenWidth;
    private TextView tv_sure;
    private TextView tv_cancle;
    private TextView tv_title;
    private TextCallBackListener leftCallback;
    private PopCallBack rightCallback;
    /**
     * Must be set before showAtLocation, which builds the layout for the mode and which the click
     * handlers read on every tap.
     */
    private boolean multiple;//是否为复选题
    private TextView tv_right;
    private TextView tv_wrong;
    private TextView tv_B;
    private TextView tv_C;
    private TextView tv_D;
    private LinearLayout ll_B;
    private LinearLayout ll_C;
    private LinearLayout ll_D;
    /**
     * Empty until a choice is made in the current showing; showAtLocation clears it, and the
     * confirm button refuses to close while it is empty.
     */
    private String score;
    /**
     * Held only for the caller to read back with getTarget; the popup itself never reads it.
     */
    private HWQuestionAnswers target;
    private TextView tv_wenhao;

    public RemarksPop(Activity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_remarks_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_remarks_pop_title);
        tv_sure = (TextView) contentView.findViewById(R.id.edu_v_remarks_pop_left);
        tv_cancle = (TextView) contentView.findViewById(R.id.edu_v_remarks_pop_right);
        tv_right = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_right);
        tv_wrong = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_wrong);
        tv_B = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_B);
        tv_C = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_C);
        tv_D = (TextView) contentView.findViewById(R.id.edu_f_remark_tv_D);
        ll_B = (LinearLayout) contentView.findViewById(R.id.edu_f_remark_ll_B);
        ll_C = (LinearLayout) contentView.findViewById(R.id.edu_f_remark_ll_C);
        ll_D = (LinearLayout) contentView.findViewById(R.id.edu_f_remark_ll_D);
        tv_wenhao = (TextView) contentView.findViewById(R.id.edu_v_remarks_pop_wenhao);
        setClick();
    }

    private void setClick() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming with no grade shows a toast and keeps the popup open; otherwise the
                // grade goes to the callback and then the popup closes.
                if (TextUtils.isEmpty(score)) {
                    ToastUtil.showShortToast("请选择判定结果");
                } else {
                    if (leftCallback != null) {
                        leftCallback.onSuccess(score);
                    }
                    dismiss();
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the popup without reporting any score.
                if (rightCallback != null) {
                    rightCallback.onSuccess();
                }
                dismiss();
            }
        });
        tv_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the accuracy range for each grade as a long toast; this view is only
                // visible in multiple mode.
                ToastUtil.showLongToast("等级对应题目的正确率：\nS  100%\nA  75%~99%\nB  50%~74%\nC  25%~49%\nD  0%~24%");
            }
        });
        // Only D gets the red highlight, the same drawable the wrong button uses in single mode.
        setScore(ll_B, "B", R.drawable.edu_circle_bg);
        setScore(ll_C, "C", R.drawable.edu_circle_bg);
        setScore(ll_D, "D", R.drawable.edu_circle_bg_red);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In both modes this sets "S"; the multiple branch also clears the B, C and D
                // highlights.
                if (!multiple) {
                    score = "S";
                    tv_right.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg));
                    tv_wrong.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                } else {
                    score = "S";
                    tv_right.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg));
                    tv_wrong.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    tv_B.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    tv_C.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    tv_D.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                }
            }
        });
        tv_wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same view gives "D" with a red highlight in single mode, and "A" with the
                // normal selected highlight in multiple mode, where it is labeled A.
                if (!multiple) {
                    score = "D";
                    tv_right.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    tv_wrong.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_red));
                } else {
                    score = "A";
                    tv_right.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    tv_wrong.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg));
                    tv_B.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    tv_C.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    tv_D.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                }
            }
        });
    }

    /**
     * 给多选题设置选择事件
     */
    private void setScore(final LinearLayout ll, final String result, final int res) {
        // Clicks are ignored in single mode, where these rows are also hidden. Otherwise every
        // circle is reset first and only the row's first child is highlighted, provided it is a
        // TextView.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!multiple) {
                    return;
                }
                score = result;
                initAll();
                if (ll.getChildAt(0) instanceof TextView) {
                    TextView tv = (TextView) ll.getChildAt(0);
                    tv.setBackground(ContextCompat.getDrawable(mContext, res));

                }
            }
        });

    }

    /**
     * Resets all five circles to the unselected background before a new highlight is drawn.
     */
    private void initAll() {
        tv_right.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
        tv_wrong.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
        tv_B.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
        tv_C.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
        tv_D.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
    }

    //初始化弹窗
    private void initPopWindow() {
        // Focusable and sized to its content, so a setWidth call is needed for a fixed width.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that taps outside the popup can dismiss it.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //pop窗口消失调用此方法，让背景变亮
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        if (tv_title != null)
            tv_title.setText(title);
    }

    /**
     * 设置右边按钮标题
     */
    public void setLeft(String left) {
        // Despite its name, this writes the cancel button, whose view id ends in right; the
        // confirm button is labeled through setRight.
        if (tv_cancle != null)
            tv_cancle.setText(left);
    }

    /**
     * 设置左边按钮标题
     */
    public void setRight(String right) {
        if (tv_sure != null)
            tv_sure.setText(right);
    }

    /***
     * 设置弹窗宽度
     * @param widthProportion：宽度与屏幕宽度的比例
     */
    public void setWidth(double widthProportion) {
        // The fraction is applied to the screen width in pixels and truncated; for example, 0.75 ×
        // 1080 gives 810.
        int w = (int) (widthProportion * screenWidth);
        popWind.setWidth(w);
    }

    /**
     * Unlike showAtLocation, this does not clear score or rebuild the layout for the mode, so the
     * state left from the last showing remains.
     */
    public void showAsDropDown(View v) {
        if (act.isFinishing())
            return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing())
            return;
        // Each showing starts with no grade, so confirming right away is refused.
        score = "";
        if (multiple) {
            initAll();
            ll_B.setVisibility(View.VISIBLE);
            ll_C.setVisibility(View.VISIBLE);
            ll_D.setVisibility(View.VISIBLE);
            tv_right.setText("S");
            tv_wrong.setText("A");
            tv_title.setText("回答等级判定为");
            tv_wenhao.setVisibility(View.VISIBLE);
            tv_wenhao.setText("?");
        } else {
            // Single mode clears only the two visible circles, because the B, C and D rows are
            // hidden.
            tv_right.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
            tv_wrong.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
            ll_B.setVisibility(View.GONE);
            ll_C.setVisibility(View.GONE);
            ll_D.setVisibility(View.GONE);
            tv_right.setText("正确");
            tv_wrong.setText("错误");
            tv_title.setText("回答判定为");
            tv_wenhao.setVisibility(View.GONE);
        }
        // The window alpha is lowered to dim the activity behind the popup, and dismiss or the
        // dismiss listener sets it back to 1.0.
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setLeftCallback(TextCallBackListener leftCallback) {
        this.leftCallback = leftCallback;
    }

    public void setTarget(HWQuestionAnswers entity) {
        this.target = entity;
    }

    public HWQuestionAnswers getTarget() {
        return target;
    }

    public void setRightCallback(PopCallBack rightCallback) {
        this.rightCallback = rightCallback;
    }

    /**
     * 设置答案类型是否为复选
     */
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }
}
