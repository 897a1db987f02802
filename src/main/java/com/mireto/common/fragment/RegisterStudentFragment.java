/*
 * Drives a student sign-up form: each field is checked when it loses focus, some of them through
 * server queries, and five boolean flags record which checks have passed. The submit button
 * becomes clickable only while all five flags are true, and editing a checked field clears its
 * flag again. Sending a verification code is limited by a per-day counter kept in shared
 * preferences, and each send starts a 60-second countdown on a background thread that posts ticks
 * to a handler. On submit the account is registered, a token is fetched with the same credentials,
 * the current user is loaded, and the activity for the returned role is started before the host
 * activity finishes.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.ErrorModel;
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;
import com.mireto.common.view.EditTextWithDel;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.MyTokenCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类：RegisterStudentFragment
 * @描述：注册学生
 */
public class RegisterStudentFragment extends Fragment {
    /**
     * Set in onAttach and used for every resource, toast, preference and intent call, so no view
     * logic may run before the fragment is attached.
     */
    private Context mContext;
    private View view;
    private ImageView imv_back;
    /**
     * Host activity, cast in onAttach, so attaching to a host of another type throws
     * ClassCastException. It is used to switch fragments, to finish after login, and as the weak
     * reference handed to each countdown runner.
     */
    private RegisterActivity act;
    private Button btn_save;
    private EditTextWithDel et_loginName, et_invitationCode, et_pwd, et_phone, edu_f_register_Name;
    private TextView tv_get,tv_title;
    private EditText et_code;
    private ImageView imv_first, imv_second, imv_third, imv_forth, imv_five, imv_six;
    /**
     * Validation flags for login name, verification code, password, phone and name. applyCode
     * enables submit only when all five are true; the invitation code has no flag and is only
     * enforced in registerYanzheng.
     */
    private boolean loginCheck, codeCheck, pwdCheck, phoneCheck,namecheck;
    /**
     * registerOk becomes true only after a register response parses, and getToken reads it to
     * choose between full login and a one-off token. isSendCode becomes true after the first
     * successful send, and until then a typed code is never sent for checking.
     */
    private boolean registerOk = false, isSendCode = false;
    private LinearLayout linear;
    /**
     * Phone number that last passed the server availability check; it stays empty until then, and
     * while it is empty a click on the get-code text does nothing. Only a later successful check
     * replaces it.
     */
    private String sendPhone = "";
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; countdown ticks posted from the background runner are handled on that
     * thread, where touching views is allowed.
     */
    private Handler handlerText = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // 倒计时
                    if (msg.obj != null) {
                        // The runner sends "00" twice: once when the counter reaches 0 (formatted
                        // as "0" + 0) and once more when it drops below 0 and stops. Either one
                        // resets the text to the resend prompt and makes it clickable again.
                        if (TextUtils.equals(msg.obj.toString(), "00")) {
                            //定时结束
                            tv_get.setText("重新发送");
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                        } else {
                            tv_get.setText(msg.obj.toString() + "s 后重新发送");
                            // Any other tick keeps the text unclickable, so the user cannot
                            // request a new code while the countdown is running.
                            tv_get.setClickable(false);
                        }
                    }
                    break;
                case 2: // 校验成功
                    // Enables submit directly without consulting the five flags, unlike applyCode.
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    btn_save.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is read here rather than in onCreateView, so act is already set when
        // listeners created later fire.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the keyboard on both hide and show, so a keyboard opened for this form does not
        // stay up after the host switches fragments.
        SoftInputUtil.hideSoftInput(mContext, et_loginName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so if the fragment's view is requested again the same
        // widgets, listeners and typed values are reused and initView runs only once for this
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_student, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        linear = (LinearLayout) view.findViewById(R.id.edu_f_me_regester_lin);
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("学生注册");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        btn_save = (Button) view.findViewById(R.id.edu_f_register_pwd_save);


        et_loginName = (EditTextWithDel) view.findViewById(R.id.edu_f_register_loginName);
        edu_f_register_Name = (EditTextWithDel) view.findViewById(R.id.edu_f_register_Name);
        et_invitationCode = (EditTextWithDel) view.findViewById(R.id.edu_f_register_invitationCode);
        et_pwd = (EditTextWithDel) view.findViewById(R.id.edu_f_register_pwd_new);
        et_phone = (EditTextWithDel) view.findViewById(R.id.edu_f_register_phone);
        et_code = (EditText) view.findViewById(R.id.edu_f_register_identify_code);
        tv_get = (TextView) view.findViewById(R.id.edu_f_register_get_code);
        imv_first = (ImageView) view.findViewById(R.id.edu_f_register_first);
        imv_five = (ImageView) view.findViewById(R.id.edu_f_register_five);
        imv_six = (ImageView) view.findViewById(R.id.edu_f_register_six);
        imv_second = (ImageView) view.findViewById(R.id.edu_f_register_second);
        imv_third = (ImageView) view.findViewById(R.id.edu_f_register_third);
        imv_forth = (ImageView) view.findViewById(R.id.edu_f_register_forth);
        // All six status icons start invisible and are shown only after the matching field has
        // been checked, or after a failed submit attempt.
        imv_first.setVisibility(View.INVISIBLE);
        imv_five.setVisibility(View.INVISIBLE);
        imv_second.setVisibility(View.INVISIBLE);
        imv_third.setVisibility(View.INVISIBLE);
        imv_forth.setVisibility(View.INVISIBLE);
        imv_six.setVisibility(View.INVISIBLE);
        setClick();
        // Submit and the get-code text start disabled; get-code is enabled only by a successful
        // phone availability check, and submit only by applyCode or the handler.
        btn_save.setClickable(false);
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
        tv_get.setClickable(false);
    }

    //事件捕获
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the host to show its fragment at index 1.
                act.switchFragment(1);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerYanzheng();
            }
        });
        // The indices 1, 2 and 3 select which flag and icons etHideNotice clears for the login
        // name, password and phone fields.
        etHideNotice(et_loginName, 1);
        etHideNotice(et_pwd, 2);
        etHideNotice(et_phone, 3);
        et_loginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The flag is cleared before the check starts, so a value that passed earlier
                    // cannot stay marked valid while the server query is pending or after it
                    // fails. An empty field leaves the flag false and the icon unchanged.
                    loginCheck = false;
                    if (!TextUtils.isEmpty(et_loginName.getText())) {
                        String loginName = et_loginName.getText().toString().trim();
                        if (Validator.isLoginName(loginName)) {
                            // A locally valid name still has to pass the server query; loginCheck
                            // becomes true only in that query's success path.
                            hadRegistered(loginName);
                        } else {
                            showNotice("用户名由4-20位字母和数字及&#034;_&#034;组成,并且不能为纯数字和不能以&#034;_&#034;结尾");
                            imv_first.setVisibility(View.VISIBLE);
                            imv_first.setImageResource(R.mipmap.edu_ans_wrong2);

                        }
                    }
                }
            }
        });
        edu_f_register_Name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The name needs only to be non-empty, with no format rule or server call.
                    // Unlike the three fields wired through etHideNotice, typing in it does not
                    // clear namecheck.
                    namecheck = false;
                    if (!TextUtils.isEmpty(edu_f_register_Name.getText())) {
                        imv_six.setImageResource(R.mipmap.edu_ans_right);
                        imv_six.setVisibility(View.VISIBLE);
                        namecheck = true;
                        applyCode();
                    }else {
                        imv_six.setImageResource(R.mipmap.edu_ans_wrong2);
                        imv_six.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The invitation code only updates its icon here; it sets no flag, so it does not affect
        // whether submit is enabled.
        et_invitationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(et_invitationCode.getText())) {
                        imv_five.setImageResource(R.mipmap.edu_ans_right);
                        imv_five.setVisibility(View.VISIBLE);
                    }else {
                        imv_five.setImageResource(R.mipmap.edu_ans_wrong2);
                        imv_five.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // As with the login name, the flag is cleared first, so only a password that
                    // passes Validator.isPassword on this focus loss counts as checked.
                    pwdCheck = false;
                    if (!TextUtils.isEmpty(et_pwd.getText())) {
                        String pwd = et_pwd.getText().toString().trim();
                        if (Validator.isPassword(pwd)) {
                            pwdCheck = true;
                            applyCode();
                            imv_second.setVisibility(View.VISIBLE);
                            imv_second.setImageResource(R.mipmap.edu_ans_right);
                        } else {
                            showNotice("密码长度为6-20位，请重新输入");
                            imv_second.setVisibility(View.VISIBLE);
                            imv_second.setImageResource(R.mipmap.edu_ans_wrong2);
                        }
                    }
                }
            }
        });
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // phoneCheck is cleared before the asynchronous availability query; it and
                    // sendPhone are set only when that query succeeds.
                    phoneCheck = false;
                    if (!TextUtils.isEmpty(et_phone.getText())) {
                        String phone = et_phone.getText().toString().trim();
                        if (Validator.isMobile(phone)) {
                            hasMobileUsed(phone);
                        } else {
                            showNotice("手机号输入不正确");
                            imv_third.setVisibility(View.VISIBLE);
                            imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
                        }
                    }
                }
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With sendPhone empty the click is ignored. moreThan3 is called before sending,
                // and it increments the stored counter even if the request later fails.
                if (!TextUtils.isEmpty(sendPhone)) {
                    if (moreThan3()) {
                        ToastUtil.showShortToast("已超过验证次数，请在24小时后再试!");
                        return;
                    }
                    sendVerfiCode();
                }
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
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    // Only exactly four trimmed characters trigger a check, and codeCheck is
                    // cleared before the server answers. Lengths of 1 to 3 or more than 4 leave
                    // codeCheck and the icon unchanged.
                    if (et_code.getText().toString().trim().length() == 4) {
                        codeCheck = false;
                        // 验证码验证
                        if (isSendCode && !TextUtils.isEmpty(sendPhone)) {
                            checkVerfiCode();
                        }
                    }
                } else {
                    // Clearing the field hides the code icon and disables submit, but codeCheck
                    // keeps its earlier value.
                    imv_forth.setVisibility(View.INVISIBLE);
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    btn_save.setClickable(false);
                }
            }
        });

        linear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the container focusable and giving it focus takes focus away from the
                // active input, which fires that field's focus listener and so runs its
                // validation.
                linear.setFocusable(true);
                linear.setFocusableInTouchMode(true);
                linear.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_loginName);
                // Returning false leaves the touch unconsumed, so it still reaches other handlers.
                return false;
            }
        });
    }

    /**
     * Returns true when the per-day limit is reached, and otherwise records this attempt. Trace:
     * with nothing stored it writes count 1 and returns false; later calls on the same day write
     * 2, 3 and 4; the next call reads count 4, which is above 3, and returns true without writing.
     * So four attempts pass per day and the fifth is refused.
     */
    private boolean moreThan3() {
        String sendmessage = SharedPreferencesUtil.getString(mContext, "sendmessage");
        Calendar calendar = Calendar.getInstance();
        // Day-of-year is at most 366, so multiplying the year by 1000 gives each calendar day its
        // own integer. The stored day is compared with it to decide whether the count still
        // applies.
        int now_day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        if (!TextUtils.isEmpty(sendmessage)) {
            // 如果不是今天，那么count归零，重新计数
            try {
                JSONObject jsonObject = new JSONObject(sendmessage);
                int count = jsonObject.optInt("count", 0);
                int day = jsonObject.optInt("day", 0);
                int dayCount = count + 1;
                // A count above 3 blocks only if it was stored today; a stored count from another
                // day falls through and is reset to 1 below.
                if (count > 3) {
                    if (now_day == day)
                        return true;
                }

                // A new object replaces the stored one, so only the keys day and count are kept. A
                // JSONException from unreadable stored text is logged and the method returns
                // false, so the attempt is allowed and nothing is written.
                jsonObject = new JSONObject();
                jsonObject.put("day", now_day);
                if (now_day != day) {
                    jsonObject.put("count", 1);
                } else {
                    jsonObject.put("count", dayCount);
                }
                SharedPreferencesUtil.putString(mContext, "sendmessage", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 第一次就是count为1
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("day", now_day);
                jsonObject.put("count", 1);
                SharedPreferencesUtil.putString(mContext, "sendmessage", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 显示提示语
     *
     * @param s 提示语
     */
    private void showNotice(String s) {
        BetterToastUtil.showToast(mContext, s);
    }


    /**
     * 判断登录名是否已被注册
     */
    private void hadRegistered(String loginName) {
        // With no network the check is skipped entirely, so loginCheck stays false and the icon is
        // not updated.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-platform.example/api/user/loginNameHadRegistered?loginName=" + loginName;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String json = response.body();
                        // When ConnectUtil.checkError flags the body, its message is shown through
                        // ErrorModel and the name is marked wrong.
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            ErrorModel errorModel = Convert.fromJson(json, ErrorModel.class);
                            showNotice(errorModel.getMessage());
                            imv_first.setVisibility(View.VISIBLE);
                            imv_first.setImageResource(R.mipmap.edu_ans_wrong2);
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // Only a parsed result with status 200 marks the name as free; a null
                        // parse or any other status leaves loginCheck false and the icon
                        // unchanged.
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "此用户名尚未被注册");
                            imv_first.setVisibility(View.VISIBLE);
                            imv_first.setImageResource(R.mipmap.edu_ans_right);
                            loginCheck = true;
                            applyCode();
                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Any failed request, whatever the cause, is shown to the user as the name
                        // being already taken.
                        showNotice("此用户名已被注册");
                        imv_first.setVisibility(View.VISIBLE);
                        imv_first.setImageResource(R.mipmap.edu_ans_wrong2);
                    }

                });
    }

    /**
     * @描述 判断手机号是否被占用
     */
    private void hasMobileUsed(final String phone) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-platform.example/api/user/trailMobileHadUsed?mobile=" + phone;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            ErrorModel errorModel = Convert.fromJson(json, ErrorModel.class);
                            showNotice(errorModel.getMessage());
                            imv_third.setVisibility(View.VISIBLE);
                            imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
                            // When the number is rejected the get-code text is greyed and disabled
                            // again, so no code can be sent for it.
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            tv_get.setClickable(false);
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            //请求成功
                            Log.i("checkVerfiCode", "此手机号可以试用");
                            imv_third.setVisibility(View.VISIBLE);
                            imv_third.setImageResource(R.mipmap.edu_ans_right);
                            //开启发送验证码按钮
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                            // Recorded only here, so the send and check requests use the number
                            // the server approved, not whatever text is currently in the field.
                            sendPhone = phone;
                            phoneCheck = true;
                            applyCode();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Any failed request, whatever the cause, is shown to the user as the
                        // number being already in use.
                        showNotice("此手机号已被占用");
                        imv_third.setVisibility(View.VISIBLE);
                        imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
                    }
                });
    }

    /**
     * 校验验证码
     */
    private void checkVerfiCode() {
        HttpParams params = new HttpParams();
        // The code is checked against sendPhone, the approved number, sent as userName.
        params.put("userName", sendPhone);
        params.put("code", et_code.getText().toString().trim());
        OkGo.<String>post("https://www.edu-platform.example/api/user/comfirmVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        // A flagged body marks the code wrong and disables submit; codeCheck was
                        // already cleared by the text watcher, so it stays false.
                        if (error) {
                            showNotice("验证码错误");
                            imv_forth.setVisibility(View.VISIBLE);
                            imv_forth.setImageResource(R.mipmap.edu_ans_wrong2);
                            btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                            btn_save.setClickable(false);
                            return;
                        }

                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "验证成功");
                            codeCheck = true;
                            imv_forth.setVisibility(View.VISIBLE);
                            imv_forth.setImageResource(R.mipmap.edu_ans_right);
                            // codeCheck is set before applyCode, so submit enables here when the
                            // other four flags are already true.
                            applyCode();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        showNotice("验证码错误");
                        imv_forth.setVisibility(View.VISIBLE);
                        imv_forth.setImageResource(R.mipmap.edu_ans_wrong2);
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
        OkGo.<String>post("https://www.edu-platform.example/api/user/sendVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Unlike the checks above, this call passes a message string to checkError
                        // and simply stops when an error is flagged, leaving the countdown
                        // unstarted and get-code clickable.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "发送成功");
                            // A new code makes any earlier verification void: codeCheck is cleared
                            // and submit disabled until the new code is checked.
                            isSendCode = true;
                            codeCheck = false;
                            btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                            btn_save.setClickable(false);
                            // A fresh runner starting at 60 replaces offThread; an older runner
                            // still looping sees that offThread is no longer itself and exits, so
                            // only one countdown posts ticks.
                            working = true; //Thread begin
                            offThread = new OffThread(act);
                            new Thread(offThread).start();
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            ToastUtil.showShortToast("验证码发送成功");
                            return;
                        }
                        // Reached when the body parses to null or its status is not 200.
                        ToastUtil.showShortToast("验证码发送失败，请稍后重试！");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败，请稍后重试！");
                    }
                });
    }

    /**
     * Central gate for submit: every flag change that should affect the button ends by calling
     * this. Example: login, password, phone and name are true but codeCheck is false, so the
     * button gets the light drawable and stays unclickable.
     */
    private void applyCode() {
        if (loginCheck && pwdCheck && phoneCheck && codeCheck&&namecheck) {
            btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
            btn_save.setClickable(true);
        } else {
            btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
            btn_save.setClickable(false);
        }
    }

    //注册验证
    private void registerYanzheng() {
        // Checks run in a fixed order and stop at the first failure, so one click marks at most
        // one field; the next click reveals the next problem.
        if (!loginCheck) {
            imv_first.setVisibility(View.VISIBLE);
            imv_first.setImageResource(R.mipmap.edu_ans_wrong2);
            return;
        }
        if (!pwdCheck) {
            imv_second.setVisibility(View.VISIBLE);
            imv_second.setImageResource(R.mipmap.edu_ans_wrong2);
            return;
        }
        if (!phoneCheck) {
            imv_third.setVisibility(View.VISIBLE);
            imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
            return;
        }
        if (!codeCheck) {
            imv_forth.setVisibility(View.VISIBLE);
            imv_forth.setImageResource(R.mipmap.edu_ans_wrong2);
            return;
        }
        String string = et_invitationCode.getText().toString();
        if (TextUtils.isEmpty(string)){
            imv_five.setVisibility(View.VISIBLE);
            imv_five.setImageResource(R.mipmap.edu_ans_wrong2);
            return;
        }
        // The name is re-read here instead of trusting namecheck, because typing in it does not
        // clear that flag.
        if (TextUtils.isEmpty(edu_f_register_Name.getText().toString())){
            imv_six.setVisibility(View.VISIBLE);
            imv_six.setImageResource(R.mipmap.edu_ans_wrong2);
            return;
        }
        //注册账号
        registerByPWD();
    }

    /**
     * Submits the registration, then reuses the same credentials to log in through getToken.
     */
    private void registerByPWD() {
        final String loginName = et_loginName.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        final String  name= edu_f_register_Name.getText().toString().trim();
        // Disabled before the request to prevent a double submit; every failure path below makes
        // it clickable again.
        btn_save.setClickable(false);

        String enString = "";
        try {
            // If encryption throws or returns an empty string, the unencrypted password is sent
            // instead.
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        String phone = et_phone.getText().toString().trim();
        HttpParams params = new HttpParams();
        params.put("name",name);
        params.put("loginName", loginName);
        params.put("passwd", enString);
        // The phone is re-read from the field here rather than taken from sendPhone.
        params.put("trialMobile", phone);
        // Sent without trimming, unlike the other text fields.
        params.put("referralCode",et_invitationCode.getText().toString());
        OkGo.<String>post("https://www.edu-platform.example/api/user/registerWithTrialMobile")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            btn_save.setClickable(true);
                            return;
                        }
                        RegisterStuModel model = Convert.fromJson(json, RegisterStuModel.class);
                        // Any non-null parse counts as success; no status field is checked here.
                        if (model != null) {
                            registerOk = true;
                            bxbid = String.valueOf(model.getUid());
                            // The plain password is passed on because getToken encrypts it again
                            // itself.
                            getToken(loginName, pwd);
                        } else {
                            btn_save.setClickable(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        btn_save.setClickable(true);
                        ToastUtil.showShortToast("注册失败");
                    }
                });
    }


    /**
     * Holds the uid from the register response as a string; in the shown code it is written but
     * never read.
     */
    String bxbid = "";

    /**
     * 获取token
     */
    public void getToken(final String name, final String pwd) {
        // With no network the method returns before showing the loading dialog, so nothing is left
        // open.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The non-short-circuit | evaluates both checks, but the result is the same as with ||.
        if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        // Kept final so the callback can store the encrypted form; the saved password is therefore
        // the encrypted string, or the plain one if encryption failed.
        final String pwdString = enString;
        HttpParams params = new HttpParams();
        params.put("username", name);
        params.put("password", enString);
        // The loading dialog is shown before the request; both callbacks cancel it, and a
        // successful path leads on to loginUser while it is already closed.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.edu-platform.example/userauth/oauth/token?grant_type=password";
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new MyTokenCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String errormssage = "请求出错，请稍后重试";
                        String tokenModel = response.body();
                        EloadingDialog.cancle();
                        try {
                            JSONObject jsonObject = new JSONObject(tokenModel);
                            String token = jsonObject.optString("access_token");
                            String refresh_token = jsonObject.optString("refresh_token");
                            if (!TextUtils.isEmpty(token)) {
                                MyApplication instance = MyApplication.getInstance();
                                instance.updateAccessToken(token, refresh_token);
                                // Putting the bearer token in OkGo's common headers makes later
                                // OkGo requests carry it, including the loginUser request that
                                // follows.
                                HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                                headers.put("Authorization", "Bearer " + token);
                                // Only a token obtained right after registering saves the
                                // credentials and goes on to load the user; otherwise the token is
                                // only marked with tokenFor as forOnce.
                                if (registerOk) {
                                    SharedPreferencesUtil.putString(mContext, "userName", name);
                                    SharedPreferencesUtil.putString(mContext, "password", pwdString);
                                    SharedPreferencesUtil.putString(mContext, "tokenFor", "");
                                    loginUser();
                                } else {
                                    SharedPreferencesUtil.putString(mContext, "tokenFor", "forOnce");
                                }
                                return;
                            } else {
                                String message = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    errormssage = message;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when the body has no access token or is not valid JSON; the
                        // server's message field replaces the default text when present.
                        ToastUtil.showShortToast(errormssage);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showShortToast("请求出错，请稍后重试");
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * 自动登陆
     */
    public void loginUser() {
        // The request adds no credentials itself; it depends on the Authorization header that
        // getToken placed in the common headers.
        String url = "https://www.edu-platform.example/userauth/me";
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        LoginUserModel model = Convert.fromJson(json, LoginUserModel.class);
                        try {
                            if (model != null) {
                                LoginUserModel.Principal principal = model.getPrincipal();
                                if (principal != null) {
                                    String auth = principal.getRole();
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    // A null user throws here; the catch below shows the generic
                                    // error toast, and the host activity is not finished.
                                    String id = user.getId();
                                    String userName = user.getLoginName();
                                    SharedPreferencesUtil.putString(mContext, "userId", id);
                                    SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                                    SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                                    SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());
                                    // A student with a class office goes to the student home; a
                                    // student without one goes to the city setup screen first.
                                    if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                                        Office office = user.getOffice();
                                        SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                                        if (office != null && office.getId() != null) {
                                            SharedPreferencesUtil.putString(mContext, "DefaultClass", office.getId());
                                            SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                                            SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                                            Intent intent = new Intent(mContext, StudentMainActivity.class);
                                            startActivity(intent);

                                        } else {
                                            // 跳转到城市选择界面
                                            Intent intent = new Intent(mContext, ProcessActivity.class);
                                            intent.putExtra("fragment", "SetCityFragment");
                                            // Uses the context's startActivity, not the
                                            // fragment's, but it launches the same kind of intent.
                                            mContext.startActivity(intent);
                                        }
                                    } else if (TextUtils.equals(auth, "ROLE_PARENT")) {
                                        // Parents store their display name and mobile before going
                                        // to the parent home screen.
                                        SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
                                        SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());
                                        Intent intent = new Intent(mContext, ParentMainActivity.class);
                                        startActivity(intent);
                                    }
                                    // The host finishes for every role, so a role that is neither
                                    // student nor parent closes the register screen without
                                    // opening another.
                                    act.finish();
                                    EloadingDialog.cancle();
                                }
                            } else {
                                EloadingDialog.cancle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShortToast("请求出错，请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * Wires a field to one flag group. Index 3 also clears codeCheck and hides the code icon,
     * because a code is valid only for the phone it was sent to.
     */
    private void etHideNotice(final EditTextWithDel et, final int check) {
        // When EditTextWithDel fires this callback, the selected flag is cleared and its icons are
        // hidden; submit is not re-evaluated here.
        et.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                switch (check) {
                    case 1:
                        loginCheck = false;
                        imv_first.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        pwdCheck = false;
                        imv_second.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        phoneCheck = false;
                        codeCheck = false;
                        imv_third.setVisibility(View.INVISIBLE);
                        imv_forth.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke clears the flag and re-runs applyCode, so an edited value must
                // pass validation again on its next focus loss before submit can enable.
                switch (check) {
                    case 1:
                        loginCheck = false;
                        break;
                    case 2:
                        pwdCheck = false;
                        break;
                    case 3:
                        phoneCheck = false;
                        codeCheck = false;
                        break;
                }
                applyCode();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 内容为空时禁用提交按钮
                if (TextUtils.isEmpty(s)) {
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    btn_save.setClickable(false);
                }
            }
        });
    }

    /**
     * Shared stop signal for the countdown: cleared in onStop, in onDestroy and by the runner when
     * it passes zero; set again on each send and in onStart. It is volatile so the background loop
     * sees writes from the main thread.
     */
    private volatile boolean working = true;  //Thread work:true, not work:false.
    /**
     * The current runner. Its identity is checked by the loop, and its remaining seconds are read
     * in onStart to resume the countdown.
     */
    private volatile OffThread offThread;

    /**
     * Counts down once per second and posts each value to handlerText. The activity is held only
     * through a weak reference.
     */
    public class OffThread implements Runnable {

        /**
         * Seconds left. It is decremented before the first post, so the first tick shows 59; it
         * ends at -1 when the countdown finishes.
         */
        long s = 60;
        WeakReference<RegisterActivity> mThreadActivityRef;

        public OffThread(RegisterActivity activity) {
            mThreadActivityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) {
                return;
            }
            // The loop runs only while the shared flag is set and this runner is still the current
            // one, so replacing offThread or stopping the fragment ends it within one tick.
            while (working && offThread == this) {
                try {
                    String time = "";
                    // Trace: 60 becomes 59 and is shown as "59"; 9 is padded to "09"; 0 shows
                    // "00"; -1 shows "00" again and clears working, ending the loop.
                    s--;
                    if (s < 0) {
                        time = "00";
                        working = false;
                    } else if (s >= 0 && s < 10) {
                        time = "0" + s;
                    } else if (s >= 10 && s < 60) {
                        time = s + "";
                    }
                    // 通知界面更新倒计时
                    Message message = new Message();
                    message.what = 1;
                    message.obj = time;
                    handlerText.sendMessage(message);
                    // Sleeping after the post spaces ticks one second apart; an interruption lands
                    // in the catch, which logs it and lets the loop continue.
                    Thread.sleep(1000); // sleep 1000ms
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A countdown stopped in onStop with time left (s still 0 or more) resumes from the saved
        // second count on a new runner; one that already finished has s at -1 and stays stopped.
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
        // Stops the countdown loop and drops pending ticks so no view updates arrive while the
        // fragment is stopped; onStart can resume it.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        working = false;
        handlerText.removeCallbacksAndMessages(null);
        // Also closes the loading dialog in case a token or login request is still pending.
        EloadingDialog.cancle();
    }
}
