/*
 * Shows a payment dialog with a price, a name and two mutually exclusive payment options, and
 * reports the chosen option to a TextCallBackListener on submit. flag holds the choice: 0 for
 * none, 1 and 2 for the first and second options. Every row and checkbox handler sets flag and
 * checks exactly one box. showAtLocation preselects option 1, so submitting after that path passes
 * 1 unless the user picks 2. Showing dims the host window to 0.7, and both dismiss() and the
 * dismiss listener restore it.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.model.EduPayModel;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * 支付弹出框
 */
public class EduPayPop {
    private PopupWindow popWind;
    private View contentView;
    private Context mContext;
    private Activity act;
    private LayoutInflater inflater;
    private int screenWidth;
    private WindowManager.LayoutParams lp;

    private TextView tv_price, tv_duration, tv_submit;
    private ImageView imv_close;
    private LinearLayout ll_way, ll_way2;
    private CheckBox cb_way, cb_way2;


    private TextCallBackListener callback;

    public EduPayPop(Activity activity) {
        this.act = activity;
        this.mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_pay_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    //初始化控件
    private void initViews(){
        imv_close = (ImageView) contentView.findViewById(R.id.edu_v_pay_close);
        tv_price = (TextView) contentView.findViewById(R.id.edu_v_pay_price);
        tv_duration = (TextView) contentView.findViewById(R.id.edu_v_pay_duration);
        tv_submit = (TextView) contentView.findViewById(R.id.edu_v_pay_submit);

        ll_way = (LinearLayout) contentView.findViewById(R.id.edu_v_pay_way);
        ll_way2 = (LinearLayout) contentView.findViewById(R.id.edu_v_pay_way2);
        cb_way = (CheckBox) contentView.findViewById(R.id.edu_i_file_checkbox);
        cb_way2 = (CheckBox) contentView.findViewById(R.id.edu_i_file_checkbox2);

        setClick();
    }

    /**
     * Shows the pre price when it is non-empty, and otherwise the normal price, each prefixed with
     * a yuan sign. For example, prePrice "" with normalPrice "99" displays ￥99. data must not be
     * null.
     */
    public void setData(EduPayModel data){
        if (TextUtils.isEmpty(data.getPrePrice())) {
            tv_price.setText("￥" + data.getNormalPrice());
        } else {
            tv_price.setText("￥" + data.getPrePrice());
        }
        tv_duration.setText(data.getName());
    }

    private void setClick() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives flag only when an option has been chosen (non-zero). The
                // dialog closes either way.
                if (callback != null && flag != 0){
                    callback.onSuccess(flag);
                }
                dismiss();
            }
        });
        ll_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a row or its checkbox sets the same state. Setting both boxes explicitly
                // overrides the checkbox's own toggle, which would otherwise uncheck an option
                // that is already selected.
                flag = 1;
                cb_way.setChecked(true);
                cb_way2.setChecked(false);
            }
        });
        ll_way2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 2;
                cb_way.setChecked(false);
                cb_way2.setChecked(true);
            }
        });
        cb_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 1;
                cb_way.setChecked(true);
                cb_way2.setChecked(false);
            }
        });

        cb_way2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 2;
                cb_way.setChecked(false);
                cb_way2.setChecked(true);
            }
        });
        imv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initPopWindow(){
        // The window is 350dp wide unless setWidth replaces it with a fraction of the screen
        // width.
        popWind = new PopupWindow(contentView, DensityUtil.dip2px(mContext, 350),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        // Outside taps bypass dismiss(), so alpha is restored here as well. flag is left as it
        // was.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });

    }

    public void setWidth(double scale){
        int screenW = (int) (screenWidth * scale);
        popWind.setWidth(screenW);
    }

    public void showAsDropDown(View v){
        if (act.isFinishing()){
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    /**
     * Selected payment option: 0 for none, 1 for the first and 2 for the second. It starts at 0
     * and is set to 1 by showAtLocation but not by showAsDropDown, where submit reports nothing
     * until the user picks an option.
     */
    private int flag = 0;

    public void showAtLocation(View v){
        if (act.isFinishing()){
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Preselects option 1 every time the dialog is shown this way, replacing any choice left
        // from an earlier showing.
        flag = 1;
        cb_way.setChecked(true);
        cb_way2.setChecked(false);
    }

    public void dismiss(){
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing(){
        return popWind.isShowing();
    }

    public void setPayCallback(TextCallBackListener payCallback) {
        this.callback = payCallback;
    }

}
