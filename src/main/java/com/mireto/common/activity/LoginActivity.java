/*
 * A login screen that checks the user's agreement and permission, then requests an OAuth
 * password-grant token and loads the user's profile. It then routes to a role-specific home
 * screen, or to activation, payment or setup screens. Control runs getToken → loginUser →
 * jumpToByAuth, with dealIpAddress reporting the login location after a successful route. Between
 * steps, state is passed through SharedPreferencesUtil keys such as "password", "userName",
 * "userId", "ROLE" and "loginSucess". The login is re-entered in several places: a granted
 * permission request (code 12345), a RESULT_OK return from the payment screen (code 9999), and a
 * non-student activation all call getToken again.
 */
package com.mireto.common.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Util_bxb;
import com.mireto.common.view.AgreementPop;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.KeyboardStateObserver;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.MyTokenCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;
import com.mireto.teacher.view.CommonPop;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private TextView tv_register;
    private TextView tv_getpwd;
    private TextView tv_submit;
    private EditText et_userName;
    private EditText et_pwd;
    private ImageView iv_userName;
    private ImageView iv_show;

    /**
     * Whether the password is currently shown in plain text; it starts false, so the first tap on
     * iv_show reveals the password and switches the icon to the open eye.
     */
    private boolean isShow = false;
    private ImageView iv_close;
    private LinearLayout ll_input;
    private LinearLayout ll_top;
    private ScrollView scrollview;

    /**
     * Set to the application context in initView and used for most preference reads and writes,
     * including those made from network callbacks that run after finish().
     */
    private Context context;

    /**
     * Spacer view that is shown only while the soft keyboard is visible, giving the ScrollView
     * room to scroll the input panel upward.
     */
    private View bottom;
    private TextView tv_agree;

    /**
     * One popup instance shared by showNormalDialog; each call resets its title and right callback
     * rather than building a new popup.
     */
    private NormalPopuwindow pop;
    private AgreementPop agreePop;
    /**
     * The agreement checkbox; login in setClick is blocked until it is checked, either by the user
     * or by the agreement popup's success callback.
     */
    private CheckBox tv_check;

    /**
     * setContentView must run first, because initView looks up every view by id, and setClick in
     * turn attaches listeners to the fields initView fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_login);
        initView();
        setClick();
    }

    /**
     * Finds the views, sizes the top panel to the screen, restores the agreement state and the
     * saved credentials, and shows a toast when opened with the "jumpToPay" extra.
     */
    private void initView() {
        context = getApplicationContext();
        scrollview = (ScrollView) findViewById(R.id.edu_f_login_main);
        ll_top = (LinearLayout) findViewById(R.id.edu_f_ll_top_panel);
        ll_input = (LinearLayout) findViewById(R.id.edu_f_ll_input_panel);
        tv_submit = (TextView) findViewById(R.id.btn_login_btn);
        et_userName = (EditText) findViewById(R.id.username);
        et_pwd = (EditText) findViewById(R.id.password);
        iv_userName = (ImageView) findViewById(R.id.iv_username);
        iv_show = (ImageView) findViewById(R.id.iv_password);
        iv_close = (ImageView) findViewById(R.id.edu_f_login_iv_close);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setClickable(false);
        tv_getpwd = (TextView) findViewById(R.id.tv_get_back_pwd);
        pop = new NormalPopuwindow(this);
        agreePop = new AgreementPop(this);

        // 获取屏幕高度
        WindowManager manager = getWindowManager();
        // The top panel takes the screen height minus a fixed allowance, 370 dp with a navigation
        // bar and 320 dp without. For example, on a 1920-pixel-high screen where 370 dp comes to
        // 1110 px, the panel gets 810 px.
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
        if (DeviceUtil.checkDeviceHasNavigationBar(mContext)) {
            params.height = height - DensityUtil.dip2px(mContext, 370);
        } else {
            params.height = height - DensityUtil.dip2px(mContext, 320);
        }
        ll_top.setLayoutParams(params);
        bottom = findViewById(R.id.edu_f_bottom);
        tv_check = (CheckBox) findViewById(R.id.edu_f_tv_check);
        // The box starts checked only when the stored "agree" value equals "ok"; a missing value
        // leaves it unchecked.
        if (TextUtils.equals(SharedPreferencesUtil.getString(mContext, "agree"),"ok")){
            tv_check.setChecked(true);
        }

        tv_agree = (TextView) findViewById(R.id.edu_f_tv_agreement);
        // Cursors stay hidden until a field gains focus, at which point the focus listeners in
        // setClick turn them on.
        et_userName.setCursorVisible(false);
        et_pwd.setCursorVisible(false);
        //判断是否有无密码以及账号的存储
        String name = SharedPreferencesUtil.getString(context, "userName");
        String pwd = SharedPreferencesUtil.getString(context, "password");
        // The user name is only filled in when one was saved; otherwise the layout's own text is
        // kept.
        if (!TextUtils.isEmpty(name)) {
            et_userName.setText(name);
        }
        // The saved password is stored AES-encrypted by getToken, so it is decrypted before
        // display. If decryption throws, the exception is printed and the field is left as the
        // layout set it.
        if (!TextUtils.isEmpty(pwd)) {
            try {
                String dePwd = AESCipher.aesDecryptString(pwd);
                et_pwd.setText(dePwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            et_pwd.setText("");
        }

        TextView tv_debug = (TextView) findViewById(R.id.edu_f_login_tv_debug);
        // The condition compares two identical literals, so the debug label is always hidden.
        if ("prod".equals("prod")) {
            tv_debug.setVisibility(View.GONE);
        } else {
            tv_debug.setVisibility(View.VISIBLE);
        }

        // A true "jumpToPay" extra shows the app_support string as a long toast. The same extra
        // also stops onResume from resetting the access token.
        Boolean jumpToPay = getIntent().getBooleanExtra("jumpToPay", false);
        if (jumpToPay) {
            BetterToastUtil.showLongToast(mContext, mContext.getResources().getString(R.string.app_support));
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, so the application's access token is
     * reset each time, unless the intent carries jumpToPay=true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Boolean jumpToPay = getIntent().getBooleanExtra("jumpToPay", false);
        if (!jumpToPay) {
            MyApplication instance = MyApplication.getInstance();
            instance.resetAccessToken();
        }
    }

    /**
     * Wires every listener. No listener starts a network call except the login button, and that
     * one only when the agreement box is checked.
     */
    private void setClick() {
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreePop.showAtLocation(getWindow().getDecorView());
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked agreement box opens the agreement popup instead of logging in.
                // Accepting in the popup checks the box, but the user must press login again.
                if (tv_check.isChecked()) {
                    // When requestReadPhoneStatePermissions returns true, the token request starts
                    // at once. Otherwise the outcome arrives in onRequestPermissionsResult under
                    // the same request code 12345, which then calls getToken.
                    if (PermissionUtil.requestReadPhoneStatePermissions(LoginActivity.this, 12345)) {
                        getToken();
                    }
                } else {
                    agreePop.showAtLocation(getWindow().getDecorView());
                }
            }
        });

        agreePop.setSingleCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                tv_check.setChecked(true);
            }
        });

        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear-name icon follows the text: visible while the field has any
                // characters, gone when it is empty.
                if (!TextUtils.isEmpty(s)) {
                    iv_userName.setVisibility(View.VISIBLE);
                } else {
                    iv_userName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //清空账号
        iv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_userName.setText("");
            }
        });

        //清空密码
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pwd.setText("");
            }
        });

        //密码明文与隐藏
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between HideReturnsTransformationMethod (plain text) and
                // PasswordTransformationMethod (dots), keeping the eye icon in step with the new
                // state.
                isShow = !isShow;
                if (isShow) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_open);
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_close);
                }
                // Moves the cursor to the end of the trimmed text after the transformation
                // changes; this is skipped for an empty or all-space password, so setSelection is
                // never called with a stale length.
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim()))
                    et_pwd.setSelection(et_pwd.getText().toString().trim().length());
            }
        });

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both the eye icon and the clear icon track whether the password field has text,
                // so neither shows over an empty field.
                if (!TextUtils.isEmpty(s)) {
                    iv_show.setVisibility(View.VISIBLE);
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //账号的获取焦点和失去焦点
        et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the password field's icons, so only the focused field shows
                // its controls. The clear-name icon appears only if the name already has non-space
                // text.
                if (hasFocus) {
                    et_userName.setCursorVisible(true);
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(et_userName.getText().toString().trim())) {
                        iv_userName.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_userName.setVisibility(View.GONE);
                }
            }
        });

        //密码的获取焦点和失去焦点
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the username focus listener: on focus the clear-name icon is hidden, and
                // the password icons show only when there is non-space text.
                if (hasFocus) {
                    et_pwd.setCursorVisible(true);
                    iv_userName.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                        iv_show.setVisibility(View.VISIBLE);
                        iv_close.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                }
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("fragment", "RegisterGeneralFragment");
                startActivity(intent);
            }
        });

        tv_getpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, BackPwdActivity.class);
                intent.putExtra("fragment", "BackPWDGeneralFragment");
                startActivity(intent);
            }
        });
        // Keyboard visibility drives the bottom spacer. When the keyboard appears, the spacer is
        // shown and the form is scrolled so the inputs are not covered.
        KeyboardStateObserver.getKeyboardStateObserver(LoginActivity.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        bottom.setVisibility(View.VISIBLE);
                        // The scroll is posted so that it runs after the spacer's visibility
                        // change has been laid out; scrolling in the same pass would be limited by
                        // the old content height.
                        scrollview.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollview.scrollTo(0, DensityUtil.dip2px(mContext, 280));
                            }
                        });
                    }

                    @Override
                    public void onKeyboardHide() {
                        bottom.setVisibility(View.GONE);
                    }

                });
    }

    //隐藏软键盘
    public void hideSoftKeyboard() {
        // The window token comes from the focused view. With nothing focused, getCurrentFocus
        // returns null and no hide request is made.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 复制公众号名称并提示前往微信关注
     */
    private void showRegistVX() {
        // The account name is copied to the clipboard while the popup is being built, before the
        // user picks either button.
        final CommonPop pop = new CommonPop(this);
        pop.setTitle("微信公众号已成功复制，请前往微信微信搜索并关注“示例教育官方平台”，领取试用");
        pop.setLeft("稍后再去");
        pop.setRight("现在前往");
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context
                .CLIPBOARD_SERVICE);
        cm.setText("示例教育官方平台");
        // The left button opens the external app through getWechatApi, and the right button only
        // dismisses the popup.
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                //跳转微信
                getWechatApi();
            }
        });
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                pop.dismiss();
            }
        });
        pop.showAtLocation(getWindow().getDecorView());

    }

    /**
     * Builds the expiry popup with the day count placed in the title. The left button opens
     * WXPayActivity and the right button dismisses the popup. The day count matches the 0–7 range
     * that chargeTime returns for soon-expiring accounts.
     */
    private void showTimeInfo(int day) {
        CommonPop pop = new CommonPop(this);
        pop.setTitle("账号将在" + day + "天内过期，为了保证正常使用，请继续充值使用");
        pop.setLeft("返回学习");
        pop.setRight("现在前往");
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, WXPayActivity.class);
                mContext.startActivity(intent);
            }
        });
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                pop.dismiss();
            }
        });
        pop.showAtLocation(getWindow().getDecorView());
    }

    /**
     * Starts the launcher activity named by the explicit ComponentName as a new task. If that
     * package is not installed, startActivity throws ActivityNotFoundException, which is turned
     * into a short toast.
     */
    private void getWechatApi() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast("检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    /**
     * Only request code 12345, sent by the login button, is handled. Login resumes only when at
     * least one result came back and the first permission was granted; a denial leaves the screen
     * as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12345) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getToken();
            }
        }
    }

    /**
     * Code 9999 is the payment screen started from loginUser for status 2. A RESULT_OK return
     * re-runs the full login with the fields' current values, so the user need not press login
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            getToken();
        }
    }

    //获取token
    public void getToken() {
        // "loginSucess" is set to "false" before any check. It only becomes "true" again in
        // jumpToByAuth, once a home screen has been started.
        SharedPreferencesUtil.putString(context, "loginSucess", "false");
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("" + mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        final String name = et_userName.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        // The non-short-circuit | evaluates both checks. Either field being empty after trimming,
        // for example a password of only spaces, stops the login with a toast.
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
        // If AES encryption throws or yields an empty string, the trimmed plain password is used
        // instead, for both the stored value and the request parameter.
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        final String machineId = DeviceUtil.getDeviceId();
        // The password is saved before the request is sent and then cleared by every failure path
        // below. It therefore survives only when a token is actually returned.
        SharedPreferencesUtil.putString(context, "password", enString);
        HttpParams params = new HttpParams();
        params.put("username", name);
        params.put("password", enString);
        params.put("scope", "openid");
        params.put("machineId", machineId);
        // The loading dialog opened here stays up through loginUser; it is closed by that method's
        // branches or by jumpToByAuth.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.edu-app.example/userauth/oauth/token?grant_type=password";
        OkGo.<String>post(url)//
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new MyTokenCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Default error text; a non-empty "message" field in the response body
                        // replaces it.
                        String errormssage = "请求出错，请稍后重试";
                        String s = response.body();
                        // The dialog is closed as soon as any response arrives, including when a
                        // token is present and loginUser goes on to a second request.
                        EloadingDialog.cancle();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String token = jsonObject.optString("access_token");
                            String refresh_token = jsonObject.optString("refresh_token");
                            // Only a non-empty access_token counts as success. A 200 response
                            // without one, such as an error body with a "message", falls through
                            // to the error toast.
                            if (!TextUtils.isEmpty(token)) {
                                MyApplication instance = MyApplication.getInstance();
                                instance.updateAccessToken(token, refresh_token);
                                SharedPreferencesUtil.putString(context, "userName", name);
                                SharedPreferencesUtil.putString(context, "tokenFor", "");
                                loginUser();
                                return;
                            }
                            String message = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(message)) errormssage = message;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showShortToast(errormssage);
                        // A rejected login clears the saved password, so the next launch does not
                        // prefill credentials that just failed.
                        SharedPreferencesUtil.putString(context, "password", "");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showShortToast("请求出错，请稍后重试");
                        SharedPreferencesUtil.putString(context, "password", "");
                        EloadingDialog.cancle();
                    }
                });
    }

    //获取用户信息
    public void loginUser() {
        // Fetches the signed-in user's profile and saves the id, login name, role and uid. Student
        // and teacher accounts are then gated on their status before jumpToByAuth routes them.
        String url = "https://www.edu-app.example/userauth/me";
        OkGo.<String>post(url)//
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A body that does not convert gives a null model, which only closes the
                        // dialog. A missing user object throws on getId and is caught below, which
                        // also closes the dialog.
                        LoginUserModel model = Convert.fromJson(json, LoginUserModel.class);
                        try {
                            if (model != null) {
                                LoginUserModel.Principal principal = model.getPrincipal();
                                if (principal != null) {
                                    // Two role values are read: the principal's role (auth) is
                                    // stored as "ROLE" and drives routing in jumpToByAuth, while
                                    // the user's roleEnName decides whether the status gate
                                    // applies.
                                    String auth = principal.getRole();
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    String id = user.getId();
                                    String loginName = user.getLoginName();
                                    Integer status = user.getStatus();
                                    SharedPreferencesUtil.putString(context, "userId", id);
                                    SharedPreferencesUtil.putString(context, "LoginName", loginName);
                                    SharedPreferencesUtil.putString(context, "ROLE", auth);
                                    SharedPreferencesUtil.putString(context, "meinfo_uid", user.getUid());
                                    String role = user.getRoleEnName();
                                    Log.e("TAG", "onSuccess: " + role);
                                    // Only ROLE_STUDENT and ROLE_TEACHER accounts pass through the
                                    // status check; every other role goes straight to
                                    // jumpToByAuth.
                                    if ((TextUtils.equals(role,"ROLE_STUDENT"))|
                                            (TextUtils.equals(role,"ROLE_TEACHER"))){
                                        // A null status stops the login silently, with no message.
                                        if (status == null) {
                                            EloadingDialog.cancle();
                                            return;
                                        } else if (status != 1) {
                                            EloadingDialog.cancle();
                                            // Status 0 offers activation and 4 shows an expiry
                                            // toast. Any other value except 1, for example 3, just
                                            // closes the dialog and returns without a message.
                                            if (status == 0) {
                                                showNormalDialog();
                                            } else if (status == 2) {
                                                // Status 2 opens the payment screen. Students get
                                                // "isstudent", plus "no_phone" when they have no
                                                // mobile number, and teachers get "overdue".
                                                Intent intent = new Intent(LoginActivity.this, WXPayActivity.class);
                                                if (TextUtils.equals(role, "ROLE_STUDENT")) {
                                                    intent.putExtra("isstudent", true);
                                                    if (TextUtils.isEmpty(user.getMobile())) {
                                                        intent.putExtra("no_phone", true);
                                                    }
                                                } else {
                                                    intent.putExtra("overdue", true);
                                                }
                                                // Started for result with code 9999, so a successful
                                                // payment brings control back to onActivityResult,
                                                // which logs in again.
                                                startActivityForResult(intent, 9999);
                                            } else if (status == 4) {
                                                ToastUtil.showShortToast("已过激活日期");
                                            }
                                            return;
                                        }
                                    }
                                    // Reached only for status 1, or for roles outside the
                                    // student/teacher gate.
                                    jumpToByAuth(auth, user);
                                } else {
                                    EloadingDialog.cancle();
                                }
                            } else {
                                EloadingDialog.cancle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            EloadingDialog.cancle();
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
     * Shows a non-cancelable-style CommonPop (second argument false) asking the user to bind a
     * phone or student number.
     */
    private void showBindPhone() {
        SharedPreferencesUtil.getString(mContext, "userId");
        final CommonPop pop = new CommonPop(LoginActivity.this, false);
        pop.setTitle("为了确保正常使用，请绑定手机号或学籍号");
        pop.setLeft("返回登录");
        // The left button opens MeCommonActivity on the phone-binding fragment, with "need" set to
        // true.
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(LoginActivity.this, MeCommonActivity.class);
                intent.putExtra("fragment", "MePBFragment");
                intent.putExtra("changeType", "手机号码");
                intent.putExtra("need", true);
                startActivity(intent);
            }
        });
        // The right button explains that binding is required, dismisses the popup and hands off to
        // backToLogin.
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showLongToast("需先绑定手机号才可正常使用哦");
                pop.dismiss();
                backToLogin(mContext);
            }
        });
        pop.showAtLocation(getWindow().getDecorView());
    }

    /**
     * Returns the whole days from now until expiredDate, truncated toward zero, or -1 when that is
     * more than 7 or the text cannot be parsed. For example, 2.5 days ahead gives 216,000,000 /
     * 86,400,000 = 2. A date already past gives zero or a negative count.
     */
    private int chargeTime(String expiredDate) {
        try {
            //比较过期时间与登陆的时间差
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date fromDate1 = new java.util.Date();
            Date toDate1 = simpleFormat.parse(expiredDate);
            long from1 = fromDate1.getTime();
            long to1 = toDate1.getTime();
            // 1000 * 60 * 60 * 24 = 86,400,000 fits in an int. The subtraction is done on longs,
            // so the division does not overflow before the cast.
            int days = (int) ((to1 - from1) / (1000 * 60 * 60 * 24));
            Log.e("TAG", "chargeTime: " + days);
            if (days > 7) return -1;
            else return days;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Stores role-specific preferences and starts the matching home or setup screen. Every
     * recognized role then reports the login location, closes the dialog and finishes this
     * activity; an unrecognized role leaves the user on the login screen with a toast.
     */
    private void jumpToByAuth(String auth, LoginUserModel.Principal.User user) throws JSONException {
        Company company = user.getCompany();
        if (company != null) {
            SharedPreferencesUtil.putString(mContext, "CompanyName", company.getName());
        }

        //是教师
        if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            // Teachers without an office, or with a null office id, are sent to ProcessActivity's
            // SetCityFragment. In that case "loginSucess" stays "false".
            SharedPreferencesUtil.putString(context, "expiredDate", user.getExpiredDate());
            if (company != null)
                SharedPreferencesUtil.putString(context, "CompanyId", company.getId());
            Office office = user.getOffice();
            if (office == null || office.getId() == null) {
                Intent intent = new Intent(LoginActivity.this, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                startActivity(intent);
            } else {
                // Only teachers who have an office reach the teacher home screen and get
                // "loginSucess" set to "true".
                Intent intent = new Intent(LoginActivity.this, TeacherMainActivity.class);
                intent.putExtra("ishowMessage", true);
                startActivity(intent);
                SharedPreferencesUtil.putString(context, "loginSucess", "true");
            }
        } else if (TextUtils.equals(auth, "ROLE_STUDENT")) {
            Office office = user.getOffice();
            SharedPreferencesUtil.putString(context, "expiredDate", user.getExpiredDate());
            // The student branch uses isEmpty rather than a null check, so an empty office id also
            // goes to the city setup screen.
            if (office == null || TextUtils.isEmpty(office.getId())) {
                Intent intent = new Intent(mContext, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                mContext.startActivity(intent);
            } else {
                // The student's current class id, name and type are saved for the student home
                // screen to use as its default.
                SharedPreferencesUtil.putString(context, "DefaultClass",office.getId()); //学生默认显示当前班级
                SharedPreferencesUtil.putString(context, "MyClassName", office.getName());
                SharedPreferencesUtil.putString(context, "MyOfficeType", office.getType());
                Intent intent = new Intent(LoginActivity.this, StudentMainActivity.class);
                intent.putExtra("ishowMessage", true);
                startActivity(intent);
                SharedPreferencesUtil.putString(context, "loginSucess", "true");
            }
        } else if (TextUtils.equals(auth, "ROLE_PARENT")) {
            // Parents have no expiry, so "expiredDate" is set to an empty string rather than left
            // over from a previous account.
            SharedPreferencesUtil.putString(context, "expiredDate", "");
            SharedPreferencesUtil.putString(context, "parentName", user.getName());
            SharedPreferencesUtil.putString(context, "userMobile", user.getMobile());
            Intent intent = new Intent(LoginActivity.this, ParentMainActivity.class);
            intent.putExtra("ishowMessage", true);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else if (TextUtils.equals(auth, "ROLE_ADMIN_SCHOOL")) {
            // School administrators store the company id, like teachers, but the screen they get
            // does not depend on an office.
            if (company != null)
                SharedPreferencesUtil.putString(context, "CompanyId", company.getId());
            Intent intent = new Intent(LoginActivity.this, ManagerActivity.class);
            intent.putExtra("ishowMessage", true);
            startActivity(intent);
            SharedPreferencesUtil.putString(context, "loginSucess", "true");
        } else if (TextUtils.equals(auth, "ROLE_AGENT")) {
            // Agents get no extra preferences and no "ishowMessage" extra before their home screen
            // opens.
            Intent intent = new Intent(LoginActivity.this, AgentActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(context, "loginSucess", "true");
        } else {
            // An unknown or null role closes the dialog and returns early, so the activity is not
            // finished and no login is recorded.
            EloadingDialog.cancle();
            ToastUtil.showShortToast("该账号未分配权限！");
            return;
        }
        // dealIpAddress only starts asynchronous requests, so finish() can run right after it; the
        // reports complete after this screen has closed.
        dealIpAddress();
        EloadingDialog.cancle();
        finish();
        PointUtils.recordLogin("login");
    }

    /**
     * Looks up the province and city for the current network from an IP location service, then
     * posts them to the user login-IP endpoint with the saved uid and the device's IP address.
     */
    private void dealIpAddress() {
        String url = "http://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY";
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/json");
        headers.put("Host", "restapi.amap.com");
        OkGo.<String>get(url)//
                .cacheMode(CacheMode.NO_CACHE)
                .headers(headers)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        try {
                            JSONObject myjObject = new JSONObject(json);
                            String uid = SharedPreferencesUtil.getString(context, "meinfo_uid");
                            String ip = DeviceUtil.getIPAddress(context);
                            // getString throws JSONException when "province" or "city" is absent.
                            // The exception is caught below and nothing is reported to the server.
                            String province = myjObject.getString("province");
                            String city = myjObject.getString("city");
                            //上报登录IP信息
                            String urlIp = "https://www.edu-app.example/api/user/insertUserLoginIp";
                            // The uid is the "meinfo_uid" value that loginUser saved just before
                            // routing.
                            HttpParams params = new HttpParams();
                            params.put("uid", uid);
                            params.put("ip", ip);
                            params.put("province", province);
                            params.put("city", city);
                            OkGo.<String>post(urlIp)//
                                    .cacheMode(CacheMode.NO_CACHE)
                                    .params(params)
                                    .execute(new EduCallback<String>() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            String json = response.body();
                                            // checkError with false is given the report's
                                            // response; its result only ends the callback early,
                                            // so a successful report has no visible effect.
                                            boolean error = ConnectUtil.checkError(mContext, json, false);
                                            if (error) {
                                                return;
                                            }
                                        }
                                        @Override
                                        public void onError(Response<String> response) {
                                            super.onError(response);
                                            ToastUtil.showShortToast("请求失败");
                                        }
                                    });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }

    /**
     * Closes the loading dialog and reuses the shared popup to ask whether to activate. The right
     * callback is set after showing, but before any tap can reach it.
     */
    private void showNormalDialog() {
        EloadingDialog.cancle();
        pop.setTitle("此账号未激活，是否激活账号？");
        pop.showAtLocation(getWindow().getDecorView());
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                ActiviCode();
            }
        });
    }

    /**
     * Activates the account with the credentials still in the fields, then routes students
     * directly and sends every other role back through getToken.
     */
    private void ActiviCode() {
        final String name = et_userName.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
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
        // Same fallback as getToken: if encryption fails or gives an empty result, the trimmed
        // plain password is sent. Unlike getToken, nothing is saved to preferences here.
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        HttpParams params = new HttpParams();
        params.put("uid", name);
        params.put("password", enString);

        String url = "https://www.edu-app.example/api/user/activeAccount";
        OkGo.<String>post(url)//
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError receives "请求失败" as its message; when it reports an error, the
                        // callback stops before parsing the user.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        // The activation response is parsed as a bare User, not the Principal
                        // wrapper that loginUser expects.
                        LoginUserModel.Principal.User user = Convert.fromJson(json, LoginUserModel.Principal.User.class);
                        String id = user.getId();
                        String userName = user.getLoginName();
                        SharedPreferencesUtil.putString(context, "userId", id);
                        SharedPreferencesUtil.putString(context, "LoginName", userName);
                        SharedPreferencesUtil.putString(context, "ROLE", user.getRoleEnName());
                        // Notifies the partner endpoint with the user's uid; noticZXX returns at
                        // once unless the uid passes Util_bxb.isBxBCode.
                        noticZXX(user.getUid());
                        // A student with a non-empty office id goes to StudentMainActivity, and
                        // one without goes to NoClassActivity. Either way, this screen finishes
                        // and the login is recorded.
                        if (TextUtils.equals(user.getRoleEnName(), "ROLE_STUDENT")) {
                            //是学生
                            Office office = user.getOffice();
                            if (office != null) {
                                SharedPreferencesUtil.putString(context, "MyClassName", office.getName());
                                SharedPreferencesUtil.putString(context, "MyOfficeType", office.getType());
                            }
                            SharedPreferencesUtil.putString(context, "expiredDate", user.getExpiredDate());
                            if (office != null && !TextUtils.isEmpty(office.getId())) {
                                Intent intent = new Intent(LoginActivity.this, StudentMainActivity.class);
                                LoginActivity.this.startActivity(intent);
                            } else {
                                Intent intent = new Intent(LoginActivity.this, NoClassActivity.class);
                                LoginActivity.this.startActivity(intent);
                            }
                        } else {
                            // Non-students log in again through the normal token flow, which
                            // re-checks their status and routes them through jumpToByAuth.
                            getToken();
                            return;
                        }
                        finish();
                        PointUtils.recordLogin("login");
                    }
                });
    }


    /**
     * Sends an activation notice for the given code to the partner URL, signed with an appkey
     * derived from the code. The response is only logged, and failures fall to EduCallback's
     * default handling.
     */
    private void noticZXX(String boxuehao) {
        if (!Util_bxb.isBxBCode(boxuehao)) return;
        Log.e("TAG", "noticZXXlogin: " + boxuehao);

        // The appkey is the MD5 hex digest of a fixed prefix joined with the code, so the same
        // code always produces the same key.
        String appkey = encrypt("SALT_PLACEHOLDER_" + boxuehao);
        String url = "http://partner.example/user.php?act=jihuo&kahao=" + boxuehao + "&appkey=" + appkey;

        //通知激活
        OkGo.<String>get(url)//
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    // Success is only logged; the result does not affect the login flow.
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "noticZXXlogin: 成功");
                    }
                });

    }

    /**
     * Returns the lowercase hex MD5 digest of the UTF-8 bytes of dataStr: 16 bytes become 32
     * characters. Any failure returns an empty string.
     */
    public static String encrypt(String dataStr) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(dataStr.getBytes("UTF8"));
            byte s[] = m.digest();
            String result = "";
            for (int i = 0; i < s.length; i++) {
                // Masking with 0xFF gives the byte's unsigned value, and OR-ing with 0xFFFFFF00
                // forces an eight-digit hex string whose last two digits are that byte. For
                // example, byte 0x0A becomes "ffffff0a", and substring(6) gives "0a", so small
                // values keep their leading zero.
                result += Integer.toHexString((0x000000FF & s[i]) | 0xFFFFFF00).substring(6);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
