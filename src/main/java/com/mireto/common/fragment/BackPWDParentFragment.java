/*
 * Runs the password-recovery step in which the user enters a phone number or email, asks for a
 * verification code, and unlocks the next step by typing that code. Tapping send validates the
 * input, starts a 60-second countdown thread that posts label text to handlerText, and calls
 * yanzheng. For the student role, yanzheng first asks the server to match the account to the
 * contact before sendVerfiCode runs. For the parent role, it sends the code directly. Typing a
 * 4-character code triggers checkVerfiCode, and a status-200 reply makes the next button
 * clickable. The countdown shares the volatile working and offThread fields with the lifecycle
 * callbacks: onStop halts it, onStart resumes it from the remaining seconds, and initSend cancels
 * it.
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
import com.mireto.common.utils.Validator;
import com.mireto.teacher.callback.EduCallback;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */

public class BackPWDParentFragment extends Fragment {
    /**
     * Set in onAttach and used for colors, drawables, keyboard handling, network checks and stored
     * preferences.
     */
    private Context mContext;

    /**
     * Inflated once and kept, so onCreateView returns the same view, with its listeners already
     * wired, whenever the view is requested again.
     */
    private View view;
    /**
     * Host activity: it supplies the role name and the child id, and it switches between
     * fragments.
     */
    private BackPwdActivity act;

    //头部
    private ImageView imv_back;
    /**
     * Header label that toggles parent-help mode; initData makes it clickable only for the student
     * role.
     */
    private TextView tv_right;

    //控件
    private EditText et_code, et_phone;//验证码 手机号
    /**
     * tv_error is hidden with INVISIBLE rather than GONE, so the layout keeps its space when no
     * message shows.
     */
    private TextView tv_get, tv_next, tv_error;//获取验证码 下一步

    //flag验证码输入为4位时 false一次 help 家长帮助
    public boolean flag = true, help = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be BackPwdActivity; any other activity throws
        // ClassCastException on attach.
        act = (BackPwdActivity) this.getActivity();
        mContext = context;
    }

    /**
     * The keyboard is closed whether the fragment is shown or hidden. Showing refreshes the
     * role-dependent header, and hiding cancels any countdown and restores the send button.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SoftInputUtil.hideSoftInput(mContext, et_code);

        if (!hidden) {
            initData();
        } else {
            initSend();
        }
    }

    /**
     * Returns the send button to its idle, clickable state. It runs on hide and whenever account
     * validation fails or a send is refused for the daily limit.
     */
    private void initSend() {
        // Clearing working ends the OffThread loop, and removing queued messages stops a late
        // countdown text from overwriting the reset label. Clearing offThread keeps onStart from
        // resuming it.
        working = false;
        offThread = null;
        handlerText.removeCallbacksAndMessages(null);
        tv_get.setClickable(true);
        tv_get.setText("发送验证码");
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
    }

    /**
     * Runs on every resume and every show, so the header follows the activity's current role. Only
     * the "学生" role gets a clickable parent-help label; every other role gets an empty,
     * unclickable one.
     */
    private void initData() {
        if (TextUtils.equals(act.getRoleName(), "学生")) {
            tv_right.setText("家长帮助");
            tv_right.setClickable(true);
        } else {
            tv_right.setText("");
            tv_right.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes initView run only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_backpwd_parent, container, false);
            initView();
        }
        return view;
    }

    /**
     * Next starts unclickable, so the user can only advance after checkVerfiCode gets a status-200
     * reply.
     */
    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_backpwd_parent_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("找回密码");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);

        et_code = (EditText) view.findViewById(R.id.edu_f_register_identify_code);
        tv_get = (TextView) view.findViewById(R.id.edu_f_register_get_code);
        tv_next = (TextView) view.findViewById(R.id.edu_f_backpwd_parent_next);
        tv_error = (TextView) view.findViewById(R.id.edu_f_backpwd_parent_error);
        et_phone = (EditText) view.findViewById(R.id.edu_f_backpwd_phone);

        setClick();

        tv_next.setClickable(false);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(1);
            }
        });
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Validation runs only when focus leaves a non-empty field. Gaining focus, or
                // leaving the field empty, keeps the error label as it was.
                if (b || TextUtils.isEmpty(et_phone.getText().toString().trim()))
                    return;

                String str = et_phone.getText().toString().trim();
                // Either a mobile number or an email is accepted; the send handler repeats the
                // same check before any request.
                if (!Validator.isMobile(str) && !Validator.isEmail(str)) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("手机号码或邮箱格式有误");
                } else {
                    tv_error.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With no contact entered the code is never checked, and the next button keeps its
                // current state.
                if (TextUtils.isEmpty(et_phone.getText()))
                    return;

                // Any edit disables the next button until a 4-character code is checked again.
                tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                tv_next.setClickable(false);
                // The length is measured after trim, so " 1234 " counts as 4 and triggers the
                // check.
                if (et_code.getText().toString().trim().length() == 4) {
                    flag = false;
                    checkVerfiCode();//4位时判断验证码
                }
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断电话格式是否正确
                if (TextUtils.isEmpty(et_phone.getText())) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("请先输入手机号");
                    return;
                }
                if (!Validator.isMobile(et_phone.getText().toString().trim())
                        && !Validator.isEmail(et_phone.getText().toString().trim())) {

                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("手机号码或邮箱格式有误");
                    return;
                } else {
                    tv_error.setVisibility(View.INVISIBLE);
                }

                //判断网络
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
                    return;
                }

                // Disabled before the request so repeated taps cannot start more countdown
                // threads. A "00" countdown message or initSend makes it clickable again.
                tv_get.setClickable(false);

                //倒计时线程
                working = true;
                // offThread is assigned before the thread starts, so it is the only thread the
                // loop condition accepts. An older thread that wakes up sees offThread != this and
                // exits.
                offThread = new OffThread(act);
                new Thread(offThread).start();

                tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));

                yanzheng();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(3);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // help only changes which fields yanzheng fills, the student's own contact or the
                // parent's; the hint and the label follow it.
                help = !help;
                if (help) {
                    et_phone.setHint("输入家长手机号码或邮箱");
                    tv_right.setText("取消帮助");
                } else {
                    et_phone.setHint("手机号码或邮箱");
                    tv_right.setText("家长帮助");
                }
            }
        });
    }

    /**
     * 校验账号与手机号或邮箱，成功后发送验证码
     */
    private void yanzheng() {
        // Every field defaults to empty and is sent even when empty, so the request always carries
        // all six keys.
        String boXueNo = "", userName = "";
        String mobile = "", email = "";
        String parentMobile = "", parentEmail = "";

        //如果有填
        if (!TextUtils.isEmpty(act.getChildBxId())) {
            // The child id is tested as a BoXue number first. If it is neither that nor a login
            // name, both fields stay empty.
            if (Validator.isBoxueNo(act.getChildBxId()))
                boXueNo = act.getChildBxId();
            else if (Validator.isLoginName(act.getChildBxId()))
                userName = act.getChildBxId();
        }

        String str = et_phone.getText().toString().trim();
        // For the student role, the entered text goes into mobile/email or
        // parentMobile/parentEmail depending on help; text that matches neither pattern leaves all
        // four empty. Any role other than student or parent falls through with only the child-id
        // fields set.
        if (TextUtils.equals(act.getRoleName(), "学生")) {
            if (!help) {
                if (Validator.isMobile(str)) mobile = str;
                else if (Validator.isEmail(str)) email = str;
            } else {
                if (Validator.isMobile(str)) parentMobile = str;
                else if (Validator.isEmail(str)) parentEmail = str;
            }
        } else if (TextUtils.equals(act.getRoleName(), "家长")) {
            // The parent role skips account validation and asks for the code right away.
            sendVerfiCode();
            return;
        }


        HttpParams params = new HttpParams();
        params.put("userName", userName);
        params.put("boXueNo", boXueNo);

        params.put("mobile", mobile);
        params.put("email", email);

        params.put("parentMobile", parentMobile);
        params.put("parentEmail", parentEmail);

        OkGo.<String>post("https://www.learning-portal.example/api/user/forgetPasswordValidate")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError looks at the body first; when it returns true, nothing else
                        // in this callback runs.
                        boolean needStop = ConnectUtil.checkError(mContext, json, "手机号验证失败");
                        if (needStop) return;

                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null) {
                            // Only status 200 goes on to sending. Any other status, or a body that
                            // does not parse, resets the send button through initSend.
                            if (model.getStatus() == 200) {
                                Log.i("checkVerfiCode", "验证成功");
                                sendVerfiCode();
                            } else {
                                initSend();
                            }
                        } else {
                            initSend();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("手机号验证失败");
                        // A failed request also stops the countdown, so the user can tap send
                        // again at once.
                        initSend();
                    }
                });
    }

    /**
     * Checks and records in one call: it returns true to refuse a send, and otherwise stores the
     * updated daily count under sendmessageBackPwd as JSON with day and count. Trace on one day:
     * four calls store counts 1, 2, 3 and 4 and return false. The fifth call reads 4, and since 4
     * > 3 on the same day it returns true without writing anything.
     */
    private boolean moreThan3() {
        //判断今天是否已经发送过3次
        final String sendmessage = SharedPreferencesUtil.getString(mContext, "sendmessageBackPwd");
        // DAY_OF_YEAR is at most 366, below 1000, so each date maps to a distinct value; for
        // example, day 45 of year Y gives Y*1000 + 45. The date comes from the device's default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        // The year and the day of the year are combined into one value, which is stored and
        // compared.
        int now_day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        if (!TextUtils.isEmpty(sendmessage)) {
            try {
                JSONObject jsonObject = new JSONObject(sendmessage);
                int count = jsonObject.optInt("count", 0);
                // A missing key reads as 0, so a stored object without a day never matches now_day
                // and the count restarts at 1.
                int day = jsonObject.optInt("day", 0);
                //计算是否超过3次(day 天数 )
                int dayCount = count + 1;
                if (count > 3 && now_day == day) {
                    return true;
                }

                //元素未达到3次 添加
                jsonObject = new JSONObject();
                jsonObject.put("day", now_day);
                // A new day value resets the count to 1 whatever the old count was.
                if (now_day != day) {
                    //日期改变
                    jsonObject.put("count", 1);//重置为1次
                } else {
                    jsonObject.put("count", dayCount);//天数没改变 加1次
                }

                SharedPreferencesUtil.putString(mContext, "sendmessageBackPwd", jsonObject.toString());
            } catch (JSONException e) {
                // A corrupt stored string lands here; nothing is rewritten and the method returns
                // false.
                e.printStackTrace();
            }

        } else {
            //第一次或者清除SP 添加
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("day", now_day);
                jsonObject.put("count", 1);

                SharedPreferencesUtil.putString(mContext, "sendmessageBackPwd", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 发送验证码
     */
    private void sendVerfiCode() {
        //判断并添加
        if (moreThan3()) {
            // A refused send also stops the countdown and restores the send button.
            ToastUtil.showShortToast("已超过验证次数，请在24小时后再试!");
            initSend();
            return;
        }
        String phone = "";
        if (!TextUtils.isEmpty(et_phone.getText()))
            phone = et_phone.getText().toString().trim();

        HttpParams params = new HttpParams();
        // The entered phone number or email is sent under the userName key; it is empty if the
        // field is blank.
        params.put("userName", phone);
        params.put("needChecked", 1);

        OkGo.<String>post("https://www.learning-portal.example/api/user/sendVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean needStop = ConnectUtil.checkError(mContext, json, "手机或邮箱错误");
                        if (needStop) return;

                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "发送成功");
                            ToastUtil.showShortToast("验证码发送成功");
                        } else {
                            ToastUtil.showShortToast("验证码发送失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failure here only shows a toast. The countdown keeps running, and the
                        // button becomes clickable again when it reaches zero.
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败，请稍后重试！");
                    }
                });
    }

    /**
     * 验证验证码
     */
    private void checkVerfiCode() {
        // Sends the entered contact together with the trimmed code; afterTextChanged calls this
        // each time the code reaches 4 characters.
        String phone = "";
        if (!TextUtils.isEmpty(et_phone.getText()))
            phone = et_phone.getText().toString().trim();

        HttpParams params = new HttpParams();
        params.put("userName", phone);
        params.put("code", et_code.getText().toString().trim());

        // There is no onError override here, so on a transport failure the next button stays
        // disabled, as afterTextChanged left it.
        OkGo.<String>post("https://www.learning-portal.example/api/user/comfirmVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean needStop = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (needStop) return;

                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // Only a status-200 reply enables the next button. Any other reply
                        // disables it.
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "验证成功");

                            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                            tv_next.setClickable(true);
                        } else {
                            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                            tv_next.setClickable(false);
                        }
                    }
                });
    }

    //倒计时
    private volatile boolean working = true;
    /**
     * The one countdown thread allowed to run. The send handler and onStart replace it, initSend
     * clears it, and onStart reads its s to resume.
     */
    private volatile OffThread offThread;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment and runs handleMessage there. The countdown thread posts messages to it
     * instead of touching views.
     */
    private Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final TextView tv_new = tv_get;
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // A "00" payload ends the countdown: the label becomes a resend prompt and
                        // the button becomes clickable again.
                        if (TextUtils.equals(msg.obj.toString(), "00")) {
                            tv_new.setText("重新发送");
                            tv_new.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_new.setClickable(true);
                            break;
                        }
                        // For example, the payload "07" shows "07s 后重新发送".
                        tv_new.setText(msg.obj.toString() + "s 后重新发送");
                    }
                    break;
                case 2:
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                    break;
            }
        }
    };

    /**
     * Counts down from s once per second and posts each value as two-digit text. It stops when
     * working becomes false or when offThread no longer refers to it.
     */
    public class OffThread implements Runnable {
        WeakReference<BackPwdActivity> mThreadActivityRef;
        /**
         * Seconds left. onStart copies this value into a replacement thread.
         */
        long s = 60;

        public OffThread(BackPwdActivity activity) {
            mThreadActivityRef = new WeakReference<BackPwdActivity>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            while (working && offThread == this) {
                String time = "";
                try {
                    s = s - 1;
                    // Trace from 60: the first pass posts "59", s = 9 posts "09" and s = 0 posts
                    // "00". At s = -1 it posts "00" again and clears working, which ends the loop
                    // with s at -1, so onStart does not restart it.
                    if (s < 0) {
                        time = "00";
                        working = false;
                    } else if (s >= 0 && s < 10) {
                        time = "0" + s;
                    } else if (s >= 10 && s < 60) {
                        time = "" + s;
                    }


                    Message message = new Message();
                    message.what = 1;
                    message.obj = time;
                    handlerText.sendMessage(message);
                    // Sleeping after the post makes the first update appear at once and the later
                    // ones one second apart. An interrupt is caught and the loop carries on.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a countdown that onStop cut short, from the seconds it had left.
        if (offThread != null && offThread.s >= 0) {
            // A new thread is used because the stopped one may still be sleeping. Reassigning
            // offThread makes that old thread exit when it wakes.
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

        // Stops the countdown thread and drops queued updates so no text is set while the fragment
        // is not visible. onStart resumes the countdown.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown loop and drops pending label updates, so nothing touches the views
        // after destruction.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

}
