/*
 * Runs a verification-code step inside RegisterActivity, reading the phone number and parent
 * password from the activity. Tapping the get-code label first passes a per-day send counter kept
 * in SharedPreferences, then posts a send request; on success a 60-second countdown runs on a
 * background thread and posts ticks to a Handler that relabels the button on the Handler's thread.
 * Typing a four-character code posts a verification request, and its success chains into a
 * registration request whose parsed response makes the next button clickable. The fields working
 * and offThread are shared with the countdown thread; onStop halts the countdown and onStart
 * restarts it.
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
import android.view.MotionEvent;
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
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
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

//家长版注册验证
public class RegisterPGIdentifyFragment extends Fragment {
    /**
     * Set in onAttach, so every method below assumes the host activity is a RegisterActivity; any
     * other host fails the cast there.
     */
    private RegisterActivity act;
    private View view;
    private ImageView imv_back;
    private EditText et_code;
    private TextView tv_phone, tv_get, tv_next;
    /**
     * Set to false whenever a four-character code triggers verification.
     */
    public boolean flag = true;
    /**
     * Loop condition for the countdown thread; volatile so a write from the UI thread (onStop,
     * onDestroy, a new send) is seen by the running thread at its next check.
     */
    private volatile boolean working = true;
    /**
     * Identifies the one countdown that may keep ticking: a thread whose instance is no longer
     * stored here leaves its loop, so replacing this field retires an older thread.
     */
    private volatile OffThread offThread;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
        mContext = context;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SoftInputUtil.hideSoftInput(mContext, et_code);
        if (!hidden) {
            initDatas();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so initView and its listeners run
        // only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_identify, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("填写注册码");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_code = (EditText) view.findViewById(R.id.edu_f_register_identify_code);
        tv_get = (TextView) view.findViewById(R.id.edu_f_register_get_code);
        tv_next = (TextView) view.findViewById(R.id.edu_f_register_parent_login);
        tv_phone = (TextView) view.findViewById(R.id.edu_f_register_identify_phone);
        initDatas();
        setClick();
        tv_next.setClickable(false);
    }

    /**
     * Called at setup and each time the fragment is shown again, so a phone number changed in the
     * activity meanwhile is picked up; an empty number leaves the previous text.
     */
    private void initDatas() {
        if (!TextUtils.isEmpty(act.getPhone())) {
            tv_phone.setText(act.getPhone());
        }
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(5);
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Verification fires only when the trimmed text is exactly four characters; every
                // edit that lands on four characters sends a new request.
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    if (et_code.getText().toString().trim().length() == 4) {
                        flag = false;
                        checkVerfiCode();
                    }
                } else {
                    // Clearing the field disables next again, even after a successful
                    // registration.
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // moreThan3 also records this attempt, so the counter rises before the send
                // request is made, whatever its outcome.
                if (moreThan3()) {
                    ToastUtil.showShortToast("已超过验证次数，请在24小时后再试!");
                } else {
                    sendVerfiCode();
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(7);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the root focusable and requesting focus pulls focus off the code field;
                // returning false lets the touch continue to child views.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_code);
                return false;
            }
        });


    }

    /**
     * Stores {day, count} as JSON, with day packed as year*10000 + month*100 + day of month (month
     * 3, day 7 adds 307). Trace for one day: no record writes count 1, then 2, 3 and 4 on the next
     * sends, all returning false; the fifth tap finds count 4 > 3 and returns true without
     * writing. A JSON parse error falls through to false with nothing stored.
     */
    private boolean moreThan3() {
        String sendmessage = SharedPreferencesUtil.getString(mContext, "sendmessagePGI");
        Calendar a = Calendar.getInstance();
        int now_day = a.get(Calendar.YEAR) * 10000 + (a.get(Calendar.MONTH) + 1) * 100
                + a.get(Calendar.DAY_OF_MONTH);
        if (!TextUtils.isEmpty(sendmessage)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(sendmessage);
                int count = jsonObject.optInt("count", 0);
                int day = jsonObject.optInt("day", 0);
                // The full date (year, month and day) is compared. A stored day that differs from
                // today resets the count to 1.
                if (count > 3 && now_day == day) {
                    return true;
                } else {
                    JSONObject object = new JSONObject();
                    object.put("day", now_day);
                    if (now_day != day) {
                        object.put("count", 1);
                    } else {
                        object.put("count", count + 1);
                    }
                    SharedPreferencesUtil.putString(mContext, "sendmessagePGI", object.toString());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("day", now_day);
                object.put("count", 1);
                SharedPreferencesUtil.putString(mContext, "sendmessagePGI", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }


    /**
     * Sends the activity's phone and the trimmed code; only a parsed result with status 200
     * continues to registration, while any other status ends silently here.
     */
    private void checkVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", act.getPhone());
        params.put("code", et_code.getText().toString().trim());
        OkGo.<String>post("https://www.learnapp.example/api/user/comfirmVerificationCode")
                .cacheMode(CacheMode.NO_CACHE).params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean error = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (error) return;
                        CommonResult result = Convert.fromJson(body, CommonResult.class);
                        if (result != null && result.getStatus() == 200) {
                            Log.i("checkVerfiCode", "验证成功");
                            registerByPWD();
                        }
                    }
                });
    }

    /**
     * Runs only after a successful verification and posts the phone as userName with the password
     * field; any non-null parsed RegisterStuModel counts as success, and the next button becomes
     * clickable with its active background.
     */
    private void registerByPWD() {
        String pwd = "";
        try {
            pwd = AESCipher.aesEncryptString(act.getParentPwd());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(pwd)) {
            pwd = act.getParentPwd();
        }
        HttpParams params = new HttpParams();
        params.put("passwd", pwd);
        params.put("userName", act.getPhone());
        OkGo.<String>post("https://www.learnapp.example/api/user/registerOfStudent")
                .cacheMode(CacheMode.NO_CACHE).params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean error = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (error) return;
                        RegisterStuModel result = Convert.fromJson(body, RegisterStuModel.class);
                        if (result != null) {
                            Log.i("checkVerfiCode", "注册成功");
                            tv_next.setClickable(true);
                            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                        }
                    }
                });
    }

    private void sendVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", act.getPhone());
        // Passes needChecked as 0 alongside the phone number.
        params.put("needChecked", 0);
        OkGo.<String>post("https://www.learnapp.example/api/user/sendVerificationCode")
                .cacheMode(CacheMode.NO_CACHE).params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean error = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (error) return;
                        CommonResult result = Convert.fromJson(body, CommonResult.class);
                        if (result != null && result.getStatus() == 200) {
                            // Disabling the label and greying it stops further sends until the
                            // countdown's final tick re-enables it.
                            tv_get.setClickable(false);
                            working = true;
                            // Storing the new runnable before starting it makes any earlier
                            // countdown thread exit on its next loop check.
                            offThread = new OffThread(act);
                            new Thread(offThread).start();
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            Log.i("checkVerfiCode", "发送成功");
                            ToastUtil.showShortToast("验证码发送成功");
                        }else{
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



    /**
     * Counts s down once per second and posts each value as a what=1 message; s starts at 60, so
     * the first label shows 59.
     */
    public class OffThread implements Runnable {
        WeakReference<RegisterActivity> mThreadActivityRef;
        /**
         * Seconds left; read and copied by onStart to resume a stopped countdown.
         */
        long s = 60;

        public OffThread(RegisterActivity activity) {
            mThreadActivityRef = new WeakReference<>(activity);
        }


        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            // Either onStop/onDestroy clearing working or a newer OffThread taking the field ends
            // this loop, at the latest after the current one-second sleep.
            while (working && offThread == this) {
                try {
                    String time = "";
                    // Values 0 to 9 are zero-padded, so s = 0 already sends "00" and resets the
                    // label; the next pass reaches s = -1, sends "00" again and clears working,
                    // ending the loop.
                    s--;
                    if (s < 0) {
                        time = "00";
                        working = false;
                    } else if (s >= 0 && s < 10) {
                        time = "0" + s;
                    } else if (s >= 10 && s < 60) {
                        time = "" + s;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = time;
                    handlerText.sendMessage(msg);
                    Thread.sleep(1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Built with the no-argument constructor when the fragment is constructed, so messages run on
     * that thread's looper rather than the countdown thread.
     */
    private Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // "00" is the end marker: the label returns to its resend text and colour
                        // and becomes clickable again.
                        if (TextUtils.equals(msg.obj.toString(), "00")) {
                            tv_get.setText("重新发送");
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                        } else {
                            tv_get.setText(msg.obj.toString() + "s 后重新发送");
                        }
                    }

                    break;
                // what=2 makes next clickable with its active background, the same change
                // registration success applies directly.
                case 2:
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                    break;
            }
        }
    };

    /**
     * Resumes a countdown that onStop cut short, from the seconds it had left.
     */
    @Override
    public void onStart() {
        // A countdown cut short still has s >= 0, while a finished one ends at s = -1 and is not
        // restarted; a new runnable is needed because the old thread may still be asleep and will
        // exit on seeing it is no longer offThread.
        super.onStart();
        if (offThread != null && offThread.s >= 0) {
            OffThread next = new OffThread(act);
            next.s = offThread.s;
            offThread = next;
            working = true;
            new Thread(next).start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the loop and dropping queued ticks keeps label updates from arriving while the
        // fragment is stopped; s keeps its value for onStart.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same teardown as onStop, so no tick reaches the views once the fragment is destroyed.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }
}
