/*
 * Second step of password recovery: shows the phone number held by BackPwdActivity, requests an
 * SMS verification code for it, and checks a typed four-character code with the server before the
 * next button unlocks. Sending is limited per calendar day through a JSON counter in shared
 * preferences. A successful send starts a 60-second countdown on a background OffThread that posts
 * ticks to handlerText. The shared working flag and countdown reference control that thread:
 * clearing working or replacing countdown makes it leave its loop at the next check. onStop pauses
 * the countdown, onStart resumes it, and hiding the fragment resets it entirely.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BackPwdActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPWDIdentifyFragment extends Fragment {

    private BackPwdActivity act;
    private View view;
    private ImageView imv_back;

    private EditText et_code;
    private TextView tv_get;
    private TextView tv_next;
    private TextView tv_phone;

    private Context mContext;

    public boolean flag = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (BackPwdActivity) getActivity();
        mContext = context;
    }

    /**
     * Runs when the activity shows or hides this fragment without replacing it. The keyboard is
     * closed either way; showing refreshes the phone label, and hiding cancels any countdown so
     * the send button is ready the next time the fragment appears.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SoftInputUtil.hideSoftInput(mContext, et_code);
        if (!hidden) {
            // 显示
            initDatas();
        } else {
            // 隐藏
            initSend();
        }
    }

    /**
     * Stops the countdown thread at its next loop check and drops queued ticks before the button
     * is restored. Clearing countdown keeps onStart from resuming it.
     */
    private void initSend() {
        working = false;
        countdown = null;
        handlerText.removeCallbacksAndMessages(null);
        tv_get.setClickable(true);
        tv_get.setText("发送验证码");
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread constructing
     * the fragment, which lets OffThread drive the button text without touching views itself.
     * Message 1 carries the countdown text in obj, and "00" ends the countdown by restoring a
     * clickable resend button.
     */
    private Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        if (TextUtils.equals(msg.obj.toString(), "00")) {
                            tv_get.setText("重新发送");
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                        } else {
                            tv_get.setText(msg.obj.toString() + "s 后重新发送");
                        }
                    }
                    break;

                case 2:
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same single-inflation cache as the general step; initView and its listeners run only
        // once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_identify, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("验证");

        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        et_code = (EditText) view.findViewById(R.id.edu_f_register_identify_code);
        tv_get = (TextView) view.findViewById(R.id.edu_f_register_get_code);

        tv_next = (TextView) view.findViewById(R.id.edu_f_register_parent_login);
        tv_next.setText("下一步");

        tv_phone = (TextView) view.findViewById(R.id.edu_f_register_identify_phone);

        // Fills the phone label for the first display; later displays refresh it through
        // onHiddenChanged.
        initDatas();

        setClick();

        // Must follow setClick, because registering a click listener makes the view clickable.
        tv_next.setClickable(false);
    }

    private void initDatas() {

        // 显示手机号
        if (!TextUtils.isEmpty(act.getPhone())) {
            tv_phone.setText(act.getPhone());
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit first disables next, so any change after a successful check needs a
                // new server check before the user can continue.
                tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                tv_next.setClickable(false);
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    // Only a trimmed length of exactly 4 triggers a server check. Other non-empty
                    // lengths leave the next button disabled, and only a successful check enables
                    // it.
                    if (et_code.getText().toString().trim().length() == 4) {
                        flag = false;
                        checkVerfiCode();
                    }
                } else {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });

        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreThan3 also records this attempt in the daily counter, so the count rises on
                // each allowed click even if the request then fails.
                if (moreThan3()) {
                    ToastUtil.showShortToast("已超过验证次数，请在24小时后再试!");
                } else {
                    sendVerfiCode();
                }
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because any edit disables this button, the text read here is the same code the
                // server just accepted.
                act.setCode(et_code.getText().toString().trim());
                act.switchFragment(3);
            }
        });
    }

    // 按天记录发送次数，当天次数超限时返回true
    private boolean moreThan3() {
        // Trace: with no stored value it writes count 1 and allows the send. Stored counts 1, 2
        // and 3 on the same day are allowed and become 2, 3 and 4. A stored 4 on the same day
        // returns true without writing, so the fifth click of a day is refused. A value from
        // another day restarts the count, and an unparsable one allows the send while leaving
        // storage unchanged.
        boolean res;
        String sp = SharedPreferencesUtil.getString(mContext, "sendmessagePGI");
        Calendar a = Calendar.getInstance();
        // Same year-month-day value as RegisterPGIdentifyFragment, which shares this key.
        int now_day = a.get(Calendar.YEAR) * 10000 + (a.get(Calendar.MONTH) + 1) * 100
                + a.get(Calendar.DAY_OF_MONTH);//获取当天日期
        if (!TextUtils.isEmpty(sp)) {
            int sp_count;
            int sp_day;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(sp);
                sp_count = jsonObject.optInt("count", 0);
                sp_day = jsonObject.optInt("day", 0);
                int count = sp_count + 1;//每次加1
                if (sp_count > 3 && now_day == sp_day) {
                    res = true;
                } else {
                    res = false;
                    // A fresh object replaces the stored one, so only day and count are kept.
                    jsonObject = new JSONObject();
                    jsonObject.put("day", now_day);
                    // The full date (year, month and day) is compared. Any other day restarts the
                    // count at 1.
                    if (now_day != sp_day) {//新的一天重新计数
                        jsonObject.put("count", 1);
                    } else {
                        jsonObject.put("count", count);
                    }
                    SharedPreferencesUtil.putString(mContext, "sendmessagePGI", jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                res = false;
            }
        } else {
            res = false;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("day", now_day);
                jsonObject.put("count", 1);
                SharedPreferencesUtil.putString(mContext, "sendmessagePGI", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Read and written by OffThread and the UI thread, hence volatile; false makes the countdown
     * loop stop after its current sleep.
     */
    private volatile boolean working = true;

    /**
     * The only OffThread allowed to keep running; a thread that finds this field no longer equal
     * to itself leaves its loop, so replacing or clearing the field retires older threads.
     */
    private volatile OffThread countdown;

    private void sendVerfiCode() {
        String sendVerification = "https://www.learning.example/api/user/sendVerificationCode";
        HttpParams params = new HttpParams();
        params.put("userName", act.getPhone());
        params.put("needChecked",1);
        OkGo.<String>post(sendVerification).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // When ConnectUtil.checkStatus returns true, the response is dropped
                        // without touching the UI.
                        if (ConnectUtil.checkStatus(mContext, json, "")) {
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "发送成功");
                            // working is set and countdown replaced before the thread starts, so
                            // the new thread passes its loop check. The button stays disabled
                            // until the handler receives "00".
                            tv_get.setClickable(false);
                            working = true;//开始倒计时
                            countdown = new OffThread(act);
                            new Thread(countdown).start();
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

    public class OffThread implements Runnable {

        WeakReference<BackPwdActivity> mThreadActivityRef;
        /**
         * Seconds remaining; starts at 60 and is copied by onStart when a stopped countdown
         * resumes.
         */
        long s = 60;

        public OffThread(BackPwdActivity activity) {
            mThreadActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) return;
            while (working && countdown == this) {
                try {
                    // Decrementing first makes the first tick show 59, and single digits are
                    // padded, so 5 becomes "05". At 0 the padded text is already "00", which the
                    // handler treats as finished. The next pass at -1 sends "00" again and clears
                    // working, so the loop ends.
                    s--;
                    String res;
                    if (s < 0) {
                        res = "00";
                        if (countdown == this) working = false;
                    } else if (s >= 0 && s < 10) {
                        res = "0" + s;
                    } else if (s >= 10 && s < 60) {
                        res = "" + s;
                    } else {
                        res = "";
                    }
                    Message message = new Message();
                    message.obj = res;
                    message.what = 1;
                    handlerText.sendMessage(message);
                    // Sleeping after each post spaces the ticks about a second apart.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkVerfiCode() {
        String checkVefiCode = "https://www.learning.example/api/user/comfirmVerificationCode";

        HttpParams params = new HttpParams();
        params.put("userName", act.getPhone());
        // The code is captured so the success callback can compare it with the field's current
        // text; a reply for a code that has since been edited does not enable next.
        final String code = et_code.getText().toString().trim();
        params.put("code", code);
        OkGo.<String>post(checkVefiCode).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        if (ConnectUtil.checkStatus(mContext, json, "")) {
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200 && code.equals(et_code.getText().toString().trim())) {
                            Log.i("checkVerfiCode", "验证成功");
                            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                            tv_next.setClickable(true);
                        }
                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a countdown that was running when the fragment stopped.
        if (countdown != null && countdown.s >= 0) {
            // A new thread is started instead of reusing the old one, which may still be sleeping.
            // Replacing countdown makes that older thread exit at its next check, and copying s
            // continues from the remaining seconds.
            OffThread next = new OffThread(act);
            next.s = countdown.s;
            countdown = next;
            working = true;
            new Thread(next).start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // countdown and its s are left in place so onStart can resume; queued ticks are removed so
        // no stale text is applied.
        working = false;
        handlerText.removeCallbacksAndMessages(null);//将消息队列中所有消息移除
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop and drops pending ticks so nothing updates views after the
        // fragment is destroyed.
        working = false;
        handlerText.removeCallbacksAndMessages(null);//将消息队列中所有消息移除
    }
}
