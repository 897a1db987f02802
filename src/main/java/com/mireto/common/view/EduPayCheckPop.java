/*
 * Shows a verification-code dialog for a phone number. The caller sets the number, the user
 * requests a code, types it and submits it, and when the code is confirmed the
 * TextCallBackListener is called and the dialog closes. Requesting a code validates the number and
 * posts it with OkGo. On a 200 status it starts an OffThread countdown, which posts the remaining
 * seconds to handlerText so the get-code button is relabeled and locked on the handler's thread.
 * The flag working and the field currentOff are shared between the UI thread and the countdown
 * thread. dismiss() clears working and drops pending tick messages; showing dims the host window
 * to 0.7.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.lang.ref.WeakReference;

/**
 * 支付的验证码弹出框
 */
public class EduPayCheckPop {
    private PopupWindow popWind;
    private View contentView;
    private Context mContext;
    private Activity act;
    private LayoutInflater inflater;
    private int screenWidth;
    private WindowManager.LayoutParams lp;

    private EditText edu_identify_code;
    private TextView tv_get, edu_v_check_submit, edu_number;
    private ImageView imv_close;


    private TextCallBackListener callback;
    private String sendPhone;

    public EduPayCheckPop(Activity activity) {
        this.act = activity;
        this.mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_pay_check_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    public String getNumber() {
        return sendPhone;
    }

    /**
     * Resets the dialog for a new number: stores and displays it, clears any typed code, and
     * re-enables the get-code button with its initial label. A countdown that is still running
     * relabels the button again on its next tick.
     */
    public void setNumber(String number) {
        this.sendPhone = number;
        edu_number.setText(number);
        edu_identify_code.setText("");
        tv_get.setText("获取验证码");
        tv_get.setClickable(true);
    }

    //初始化控件
    private void initViews(){
        imv_close = (ImageView) contentView.findViewById(R.id.edu_v_pay_close);
        edu_identify_code = (EditText) contentView.findViewById(R.id.edu_identify_code);
        tv_get = (TextView) contentView.findViewById(R.id.edu_get_code);
        edu_v_check_submit = (TextView) contentView.findViewById(R.id.edu_v_check_submit);
        edu_number = (TextView) contentView.findViewById(R.id.edu_number);

        setClick();
    }

    /**
     * Loop flag read by OffThread. It is set true before each new countdown and cleared both by
     * the countdown itself at its end and by dismiss().
     */
    private boolean working = true;
    /**
     * The countdown that owns the button. An older countdown leaves its loop once another one
     * has been started.
     */
    private volatile OffThread currentOff;
    /**
     * Built with the no-argument Handler, so it runs on the thread that constructs the popup. Only
     * what == 1 with a non-null obj is handled. The value "00" restores the resend label, the
     * green colour and clickability; any other value shows that many seconds and keeps the button
     * disabled.
     */
    private Handler handlerText = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null){
                if (TextUtils.equals(msg.obj.toString(), "00")){
                    tv_get.setText("重新发送");
                    tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                    tv_get.setClickable(true);
                }else{
                    tv_get.setText(msg.obj.toString() + "s 后重新发送");
                    tv_get.setClickable(false);
                }
            }
        }
    };

    // 60 秒倒计时，每秒向 handlerText 发送剩余秒数
    public class OffThread implements Runnable{
        WeakReference<Activity> mThreadActivityRef;
        /**
         * Decremented before each message, so the ticks read 59, 58 … 10, then 09 … 01. At s = 0
         * the tick is "0" + 0 = "00", which the handler already treats as finished. At s = -1
         * another "00" is sent and working is cleared, so the loop ends after one more one-second
         * sleep.
         */
        long s = 60;
        public OffThread(Activity activity) {
            mThreadActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            // Both conditions are read at the top of each one-second iteration. A countdown is
            // stopped by dismiss() clearing working, or by a newer OffThread taking currentOff.
            while (working && this == currentOff){
                try {
                    String time = "";
                    s = s - 1;
                    if (s < 0){
                        time = "00";
                        working = false;
                    }else if (s >= 0 && s < 10){
                        time = "0" + s;
                    } else if (s >= 10 && s < 60){
                        time = s + "";
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = time;
                    // The text is handed to handlerText, so tv_get is only changed on the
                    // handler's thread and never from this background thread.
                    handlerText.sendMessage(message);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setClick() {
        imv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is re-read from the displayed label and trimmed. It must pass
                // Validator.isMobile before any request is sent; otherwise a toast is shown and
                // nothing is posted.
                sendPhone = edu_number.getText().toString().trim();
                if(!Validator.isMobile(sendPhone)){
                    BetterToastUtil.showToast(mContext, "手机号码格式不正确");
                    return;
                }
                sendVerfiCode();
            }
        });
        edu_v_check_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               checkVerfiCode();
            }
        });
    }

    /**
     * Posts the stored number and the trimmed typed code. If checkError reports a failure, the
     * wrong-code toast is shown. Only a parsed CommonResult with status 200 calls
     * callback.onSuccess(null) and dismisses, and any other status changes nothing on screen.
     * setPayCallback must have been called before a successful check.
     */
    private void checkVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("code", edu_identify_code.getText().toString().trim());
        OkGo.<String>post("https://www.edu-service.example/api/user/comfirmVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            BetterToastUtil.showToast(mContext, "验证码错误");
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            BetterToastUtil.showToast(mContext, "短信验证成功");
                            callback.onSuccess(null);
                            dismiss();
                        }
                    }
                });
    }

    /**
     * 发送验证码
     */
    private void sendVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("needChecked", 0);
        OkGo.<String>post("https://www.edu-service.example/api/user/sendVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }

                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // A new OffThread is stored in currentOff before it starts, so an earlier
                        // countdown sees it is no longer current and leaves its loop. The button
                        // keeps the hint colour until a "00" tick turns it green again.
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "发送成功");
                            working = true;
                            currentOff = new OffThread(act);
                            new Thread(currentOff).start();
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            ToastUtil.showShortToast("验证码发送成功");
                        } else {
                            ToastUtil.showShortToast("验证码发送失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败，请稍后重试！");
                    }
                });
    }

    private void initPopWindow(){
        // The window is 350dp wide unless setWidth overrides it. Focusable is true so the EditText
        // can receive keyboard input.
        popWind = new PopupWindow(contentView, DensityUtil.dip2px(mContext, 350),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        // An outside tap closes the window without calling dismiss(). This listener only restores
        // alpha, so working stays set and a running countdown keeps ticking.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Uses the same rule as the other popups: scale 0.9 on a 720-pixel screen gives a width of
     * 648.
     */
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

    public void showAtLocation(View v){
        if (act.isFinishing()){
            return;
        }
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Restores alpha and closes the window. It then stops the countdown loop by clearing working
     * and removes tick messages already queued on handlerText.
     */
    public void dismiss(){
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();

        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    public boolean isShowing(){
        return popWind.isShowing();
    }

    public void setPayCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
