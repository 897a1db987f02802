/*
 * Runs the teacher sign-up step that checks a mobile number before moving on. A number is checked
 * with the server when the phone field loses focus or the get-code button is tapped. Once
 * accepted, it is kept in sendPhone, and the button then requests an SMS code; that request is
 * limited per day by a counter in shared preferences and starts a 60-second countdown thread that
 * posts its text through handlerText. Typing four characters into the code field sends the code
 * for server verification, and applyCode enables the next button only when both the number and the
 * code have passed. The next button also needs an invitation code, then hands the number to
 * RegisterActivity and switches fragments.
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
import com.mireto.common.model.ErrorModel;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;
import com.mireto.common.view.EloadingDialog;
import com.mireto.teacher.callback.EduCallback;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTeaPhoneFragment extends Fragment {
    private Context mContext;
    private View view;
    private EditText et_code;
    private EditText et_phone;

    private ImageView imv_back, iv_userName, iv_invi;
    private TextView tv_get;
    /**
     * Shared with the countdown thread. Setting it false makes every running OffThread leave its
     * loop at its next check after sleeping. onStop and onDestroy clear it, and it is set again
     * before a countdown starts or resumes.
     */
    private volatile boolean working = true;
    /**
     * The countdown that owns tv_get; an older OffThread ends once it is replaced.
     */
    private volatile OffThread offThread;
    private TextView tv_next;
    /**
     * Number accepted by checkPhone. While it is set, tapping tv_get sends a code to it rather
     * than re-checking the current text of the phone field.
     */
    private String sendPhone;
    /**
     * True once a code has been sent to sendPhone. The code field starts server verification only
     * after that.
     */
    private boolean isSendCode;
    /**
     * codeCheck and phoneCheck are the two conditions applyCode needs before it enables tv_next.
     * Each is cleared when a new check begins, so an earlier success cannot carry over.
     */
    private boolean codeCheck;
    private boolean phoneCheck;

    private RegisterActivity act;
    private EditText et_invi;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. OffThread posts to it so that view changes happen there and not
     * on the countdown thread.
     */
    private Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // OffThread sends "00" when the count reaches zero, and that turns the
                        // button back into a clickable resend link. Any other value shows the
                        // seconds left and blocks taps.
                        if (TextUtils.equals(msg.obj.toString(), "00")) {
                            tv_get.setText("重新发送");
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                        } else {
                            tv_get.setText(msg.obj.toString() + "s 后重新发送");
                            tv_get.setClickable(false);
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RegisterActivity, or this cast throws. act is used to switch
        // fragments and to hand over the phone number.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hides the keyboard when the activity hides this fragment during a switch, so the
            // keyboard does not stay open over the next page.
            SoftInputUtil.hideSoftInput(mContext, et_phone);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. initView and the listeners
        // therefore run once, and the reused views keep the entered text.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_teacher, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = ((LinearLayout) view.findViewById(R.id.edu_f_register_general_head));
        TextView tv_title = ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title));
        tv_title.setText("老师注册");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);


        et_phone = (EditText) view.findViewById(R.id.edu_f_register_parent_username);
        et_invi = (EditText) view.findViewById(R.id.edu_f_register_parent_invitationCode);

        et_code = (EditText) view.findViewById(R.id.edu_f_register_identify_code);
        iv_userName = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_username);
        iv_invi = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_invi);
        tv_get = (TextView) view.findViewById(R.id.edu_f_register_get_code);
        tv_next = (TextView) view.findViewById(R.id.edu_f_register_parent_login);

        setClick();

        // This must come after setClick, because setOnClickListener makes tv_next clickable. It
        // has to stay disabled until applyCode enables it.
        tv_next.setClickable(false);
    }

    /**
     * 记录当天发送验证码的次数，并校验是否已超过限制
     */
    private boolean moreThan3() {
        // Stores {day, count} as JSON under sendmessage_TeaRe and raises the count on each allowed
        // call. Trace for one day: with no entry it writes count 1 and returns false; counts 1, 2
        // and 3 become 2, 3 and 4; at count 4 the test count > 3 returns true without writing. So
        // four sends pass and the fifth is refused. A different day value resets count to 1.
        String sendmessage = SharedPreferencesUtil.getString(mContext, "sendmessage_TeaRe");

        Calendar c = Calendar.getInstance();
        // Calendar.DATE gives the day of the month only, and that number is all that is compared
        // with the stored day.
        int now_day = c.get(Calendar.DATE);
        if (!TextUtils.isEmpty(sendmessage)) {
            // If the stored text cannot be parsed, the catch prints the error, nothing is
            // rewritten and the method returns false, so the send goes ahead.
            try {
                JSONObject jsonObject = new JSONObject(sendmessage);
                int count = jsonObject.optInt("count", 0);
                int day = jsonObject.optInt("day", 0);
                int dayCount = count + 1;
                if (count > 3 && now_day == day) {
                    return true;
                }
                jsonObject = new JSONObject();
                jsonObject.put("day", now_day);
                if (now_day != day) {
                    jsonObject.put("count", 1);
                } else {
                    jsonObject.put("count", dayCount);
                }

                SharedPreferencesUtil.putString(mContext, "sendmessage_TeaRe", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("day", now_day);
                jsonObject.put("count", 1);
                SharedPreferencesUtil.putString(mContext, "sendmessage_TeaRe", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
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
                // Only a trimmed code of exactly four characters starts verification. Other
                // non-empty lengths leave tv_next as it is, and an empty field disables it.
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    if (et_code.getText().toString().trim().length() == 4) {
                        // Cleared before the request, so applyCode can enable the button only
                        // after this code gets its own successful reply.
                        codeCheck = false;

                        // Without a sent code and an accepted number there is nothing to check the
                        // code against, so typing alone does nothing.
                        if (isSendCode && !TextUtils.isEmpty(sendPhone)) {
                            checkVerfiCode();
                        }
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
                // After a number has passed checkPhone, a tap sends the code to sendPhone. Before
                // that, a tap runs the same phone check that losing focus does, and an empty field
                // does nothing.
                if (!TextUtils.isEmpty(sendPhone)) {
                    // moreThan3 counts this attempt before the request goes out, so a send that
                    // fails later still uses up one of the day's attempts.
                    if (moreThan3()) {
                        ToastUtil.showShortToast("已超过验证次数，请在24小时后再试!");
                        return;
                    }
                    sendVerfiCode();

                } else {
                    phoneCheck = false;
                    if (!TextUtils.isEmpty(et_phone.getText())) {
                        String phone = et_phone.getText().toString().trim();
                        if (Validator.isMobile(phone)) {
                            checkPhone(phone);
                        } else {
                            BetterToastUtil.showToast(mContext, "手机号输入不正确");
                        }
                    }
                }
            }
        });
        iv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("");
            }
        });
        iv_invi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_invi.setText("");
            }
        });
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Each time the phone field loses focus with a valid number, the server check
                    // runs again. That can replace sendPhone and reset the code state.
                    phoneCheck = false;
                    if (!TextUtils.isEmpty(et_phone.getText())) {
                        String phone = et_phone.getText().toString().trim();
                        if (Validator.isMobile(phone)) {
                            checkPhone(phone);
                        } else {
                            BetterToastUtil.showToast(mContext, "手机号输入不正确");
                        }
                    }
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_next responds only after applyCode has made it clickable. The invitation code
                // is still required here; it goes into RegisterActivity's static inviCode, and the
                // phone goes to the activity, before the switch.
                String inviCode = et_invi.getText().toString();
                if (!TextUtils.isEmpty(inviCode)) {
                    act.setPhone(sendPhone);
                    RegisterActivity.inviCode = inviCode;
                    act.switchFragment(9);
                } else {
                    BetterToastUtil.showToast(mContext, "激活码不可为空");
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the empty page moves focus to the root view. et_phone then loses focus,
                // which runs its phone check. Returning false leaves the touch to normal handling.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_phone);
                return false;
            }
        });
    }

    /**
     * 检测手机号
     *
     * @param phone 手机号码
     */
    private void checkPhone(final String phone) {
        HttpParams params = new HttpParams();
        params.put("userName", phone);

        // The server is asked whether userName is already registered. A body that ConnectUtil
        // flags as an error, or a failed request, disables tv_get; only status 200 accepts the
        // number.
        OkGo.<String>post("https://www.edu-app.example/api/user/hadRegistered")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            ErrorModel errorModel = Convert.fromJson(json, ErrorModel.class);
                            BetterToastUtil.showToast(mContext, errorModel.getMessage());
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            tv_get.setClickable(false);
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // Any other status leaves the button and flags as they were, except
                        // phoneCheck, which the caller has already cleared.
                        if (model != null && model.getStatus() == 200) {
                            BetterToastUtil.showToast(mContext, "此手机号可以使用");
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                            // Kept as the target for sendVerfiCode and checkVerfiCode, and handed
                            // on at the next step. A different number drops any code sent or
                            // verified for the previous one.
                            if (!TextUtils.equals(sendPhone, phone)) {
                                isSendCode = false;
                                codeCheck = false;
                            }
                            sendPhone = phone;
                            phoneCheck = true;
                            applyCode();
                            et_code.setFocusable(true);
                            et_code.setFocusableInTouchMode(true);
                            et_code.requestFocus();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Every failed request is reported as the number being in use. The
                        // get-code button stays disabled until a later check succeeds.
                        BetterToastUtil.showToast(mContext, "此手机号已被占用");
                        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                        tv_get.setClickable(false);
                    }
                });
    }

    /**
     * Sends sendPhone together with the typed code. An error body disables tv_next. Status 200
     * sets codeCheck and leaves the decision to applyCode, which still needs phoneCheck.
     */
    private void checkVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("code", et_code.getText().toString().trim());
        OkGo.<String>post("https://www.edu-app.example/api/user/comfirmVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            BetterToastUtil.showToast(mContext, "验证码错误");
                            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                            tv_next.setClickable(false);
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "验证成功");
                            codeCheck = true;
                            applyCode();
                        }
                    }
                });
    }

    /**
     * Requests an SMS code for sendPhone. On status 200 it marks the code as sent, clears any
     * earlier verification, disables tv_next and starts a new 60-second OffThread. Replacing
     * offThread makes any countdown still running stop at its next loop check.
     */
    private void sendVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("needChecked", 0);
        OkGo.<String>post("https://www.edu-app.example/api/user/sendVerificationCode")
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
                        if (model != null && model.getStatus() == 200) {
                            isSendCode = true;
                            codeCheck = false;
                            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                            tv_next.setClickable(false);
                            Log.i("checkVerfiCode", "发送成功");
                            // This must be set before the thread starts. onStop leaves it false,
                            // and the new loop would then exit at once.
                            working = true;
                            offThread = new OffThread(act);
                            new Thread(offThread).start();
                            // Only the colour is set here. The text and the clickable state come
                            // from the first handler message.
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

    /**
     * The one place that ties tv_next to both checks passing. It runs after each phone or code
     * success, so the button follows the latest combination.
     */
    private void applyCode() {
        if (phoneCheck && codeCheck) {
            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
            tv_next.setClickable(true);
        } else {
            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
            tv_next.setClickable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a countdown that onStop interrupted. A new OffThread takes over the old
        // remaining seconds and replaces offThread, so the old thread, if it is still sleeping,
        // exits instead of counting alongside. A finished countdown has s at -1 and is not
        // resumed.
        OffThread current = offThread;
        if (current != null && current.s >= 0) {
            OffThread next = new OffThread(act);
            next.s = current.s;
            offThread = next;
            working = true;
            new Thread(next).start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown and drops queued text updates, so no message changes the views while
        // the fragment is stopped.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        working = false;
        handlerText.removeCallbacksAndMessages(null);
        EloadingDialog.cancle();
    }

    /**
     * Counts down from s once per second and posts the formatted seconds to handlerText. It keeps
     * running only while working is set and it is still the fragment's current offThread.
     */
    public class OffThread implements Runnable {
        WeakReference<RegisterActivity> mThreadActivityRef;
        /**
         * Remaining seconds, read and copied by onStart. After a full run it ends at -1.
         */
        long s = 60;

        public OffThread(RegisterActivity activity) {
            mThreadActivityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            // The loop stops early when onStop or onDestroy clears working. The text and clickable
            // state from the last message then stay as they were until onStart resumes the count.
            while (working && offThread == this && s >= 0) {
                // Any exception, including an interrupt during sleep, is printed, and the loop
                // goes on to the next second.
                try {
                    String second = "";
                    // s is lowered before it is formatted, so a fresh run posts 59 first. Values
                    // below ten get a leading zero, so 0 becomes "00", the same text as the final
                    // pass at -1. The handler therefore receives "00" twice before the loop ends.
                    s = s - 1;
                    if (s < 0) {
                        second = "00";
                    } else if (s >= 0 && s < 10) {
                        second = "0" + s;
                    } else if (s >= 10 && s < 60) {
                        second = s + "";
                    }
                    String time = second;
                    Message message = new Message();
                    message.what = 1;
                    message.obj = time;
                    handlerText.sendMessage(message);
                    Thread.sleep(1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


    }
}
