/*
 * Holds the last step of teacher sign-up, where the user sets a password. The password field
 * enables the submit button only for lengths 6 to 49. A submit call registers the phone number
 * kept by the hosting RegisterActivity, then logs in with the same password. After login, the
 * OAuth token is installed as a common request header, the user profile is fetched, and
 * identifiers are saved to preferences. It then routes to either the teacher home screen or a
 * setup screen and finishes the registration activity. Each network step starts only from the
 * success callback of the one before, so the calls always run in that order.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.MyTokenCallback;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one inflated view for its whole life and relies on being shown and hidden by the hosting
 * activity rather than recreated, which is why hiding also dismisses the keyboard.
 */
public class RegisterTeaConfirmFragment extends Fragment {
    private View view;
    private Context mContext;
    private RegisterActivity act;
    private EditText et_pwd;
    private TextView tv_next;
    private ImageView iv_show, iv_close;
    private ImageView imv_back;
    /**
     * Tracks whether the password is shown in plain text; it starts false to match the masked
     * field and is flipped on every tap of the eye icon.
     */
    private boolean isShow = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is always a RegisterActivity; any other host throws
        // ClassCastException here, before any view exists.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment does not remove focus from the field, so the keyboard would
        // otherwise stay open over the next screen.
        if (hidden == true) {
            SoftInputUtil.hideSoftInput(mContext, et_pwd);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when view is null lets a second onCreateView reuse the existing
        // hierarchy, listeners and typed password instead of building a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_teacher_confirm, container, false);
            initView();
        }

        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_headview = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_headview.setText("老师注册");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        // Pads the header by the status bar height so the title is not drawn under it.
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);


        et_pwd = view.findViewById(R.id.edu_f_register_parent_password);

        iv_show = view.findViewById(R.id.edu_f_register_parent_iv_password);
        iv_close = view.findViewById(R.id.edu_f_register_parent_iv_close);
        tv_next = view.findViewById(R.id.edu_f_btn_register);

        // Listeners are attached first, then the button is made unclickable. Setting an
        // OnClickListener marks a view clickable, so reversing these two lines would leave the
        // button active on an empty field.
        setClick();

        tv_next.setClickable(false);

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back by asking the activity to show a different fragment rather than
                // popping a back stack.
                act.switchFragment(8);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which hides both icons and disables the
                // button again.
                et_pwd.setText("");
            }
        });

        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the transformation method moves the cursor to the start, so the block
                // below puts it back at the end of the trimmed text.
                isShow = !isShow;
                if (isShow) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_open);
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_close);
                }
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                    et_pwd.setSelection(et_pwd.getText().toString().trim().length());
                }
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged only handles icon visibility, while afterTextChanged below decides
                // whether the button is enabled, so the two concerns stay in separate callbacks.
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
                if (!TextUtils.isEmpty(s.toString())) {
                    // The bounds are exclusive and use the untrimmed length: 5 characters keeps
                    // the button disabled, 6 enables it, 49 still enables it, and 50 disables it
                    // again.
                    if (s.length() > 5 && s.length() < 50) {
                        tv_next.setBackground(ContextCompat.
                                getDrawable(mContext,R.drawable.edu_submit_selector));
                        tv_next.setClickable(true);

                    } else {
                        tv_next.setBackground(ContextCompat.
                                getDrawable(mContext,R.drawable.edu_primaryfill_light));
                        tv_next.setClickable(false);
                    }
                } else {
                    tv_next.setBackground(ContextCompat.
                            getDrawable(mContext,R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus the icons return only if there is text. Losing focus always hides them,
                // even when text remains.
                if (b) {
                    et_pwd.setCursorVisible(true);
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

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks only arrive while the length check above has enabled the button. The
                // value sent is trimmed, so surrounding spaces counted toward the length are
                // dropped.
                if (!TextUtils.isEmpty(et_pwd.getText())) {
                    final String pwd = et_pwd.getText().toString().trim();
                    registerByPWD(pwd);
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so child views still get it. Making
                // the root focusable and requesting focus pulls focus off the password field,
                // which runs its focus listener and hides the icons.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_pwd);
                return false;
            }
        });
    }

    private void registerByPWD(final String pwd) {
        // The phone number was stored by an earlier step in the activity; without it the request
        // cannot name the account, so the user is sent back rather than calling the server.
        if( TextUtils.isEmpty( act.getPhone() ) ){
            BetterToastUtil.showToast( mContext , "手机号不存在，请返回上一步，重新验证手机号" );
            return;
        }
        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(enString)){
            enString=pwd;
        }
        HttpParams params = new HttpParams();
        params.put("passwd",enString, new boolean[0]);
        params.put("userName",act.getPhone(),new boolean[0]);
        params.put("tch", "y",new boolean[0]);
        // The referral code is read from a static field on RegisterActivity, so it carries
        // whatever value an earlier screen left there.
        params.put("referralCode",RegisterActivity.inviCode,new boolean[0]);

        OkGo.<String>post( "https://www.edu-service.example/api/user/registerOfStudent" )
                .cacheMode( CacheMode.NO_CACHE )
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError returns true when the response is an error, and it handles
                        // user feedback itself, so this callback simply stops.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error)
                            return;
                        RegisterStuModel model = Convert.fromJson(json,RegisterStuModel.class);
                        if (model != null) {
                            Log.i("checkVerfiCode", "注册成功");
                            // The raw password is passed on, not enString, because getToken
                            // encrypts it again itself; passing the encrypted form would encrypt
                            // it twice.
                            getToken(act.getPhone(),pwd);
                        }
                    }
                });
    }

    //获取token
    public void getToken(final String name, final String pwd) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // The single | evaluates both emptiness checks, but the outcome is the same as with ||:
        // either empty value stops the login.
        if (TextUtils.isEmpty(name)|TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        String enString="";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(enString)){
            enString=pwd;
        }
        // Copied into a final local so the anonymous callback can store the encrypted form in
        // preferences.
        final String pwdString = enString;
        HttpParams params = new HttpParams();
        params.put("username", name, new boolean[0]);
        params.put("password", enString, new boolean[0]);

        // The loading dialog is shown before the request, and both onSuccess and onError cancel
        // it, so it cannot stay up after a reply.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.edu-service.example/userauth/oauth/token?grant_type=password";
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new MyTokenCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String tokenModel = response.body();

                        String errormssage = "请求出错，请稍后重试";
                        EloadingDialog.cancle();
                        try {
                            JSONObject jsonObject = new JSONObject(tokenModel);
                            String token = jsonObject.optString("access_token");
                            String refresh_token = jsonObject.optString("refresh_token");
                            // An empty access_token is treated as failure, even when the body
                            // parsed as JSON.
                            if(!TextUtils.isEmpty(token)){

                                MyApplication.getInstance().updateAccessToken(token, refresh_token);
                                //更新header
                                HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                                // Adding the bearer token to OkGo's common headers is what
                                // authenticates loginUser. That request sends no parameters and
                                // depends entirely on this header.
                                headers.put("Authorization", "Bearer " + token);
                                SharedPreferencesUtil.putString(mContext,"userName",name);
                                SharedPreferencesUtil.putString(mContext,"password",pwdString);
                                // tokenFor is reset to an empty string on each fresh login.
                                SharedPreferencesUtil.putString(mContext,"tokenFor","");
                                loginUser();
                                // Returning here skips the error toast at the end, which only runs
                                // when no token was found or the body failed to parse.
                                return;
                            }
                            String message = jsonObject.optString("message");
                            if(!TextUtils.isEmpty(message)){
                                // A server-supplied message replaces the generic text. If parsing
                                // throws, the generic text is shown instead.
                                errormssage = message;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
     * 获取登录用户信息并跳转
     */
    public void loginUser() {
        OkGo.<String>post("https://www.edu-service.example/userauth/me")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Convert.fromJson may give null for an unusable body, which is handled by
                        // only closing the dialog without navigating.
                        LoginUserModel model = Convert.fromJson(json,LoginUserModel.class);
                        try {
                            if (model != null) {
                                LoginUserModel.Principal principal = model.getPrincipal();
                                if (principal != null) {

                                    String auth = principal.getRole();
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    // user is used without a null check. Any exception in this
                                    // block is caught below and shown as the generic request-error
                                    // toast.
                                    String id = user.getId();
                                    String userName = user.getLoginName();
                                    SharedPreferencesUtil.putString(mContext, "userId", id);
                                    SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                                    // The role string is stored as returned and also decides the
                                    // routing below; only the exact value ROLE_TEACHER leads to
                                    // navigation.
                                    SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                                    SharedPreferencesUtil.putString( mContext,"meinfo_uid",user.getUid() );
                                    if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                                        /**
                                         * 老师端用户
                                         */

                                        Company company = user.getCompany();
                                        // Company details are optional; when missing, the previous
                                        // CompanyId and CompanyName values in preferences are left
                                        // as they were.
                                        if(company!=null){
                                            SharedPreferencesUtil.putString(mContext, "CompanyId",company.getId());
                                            SharedPreferencesUtil.putString(mContext, "CompanyName",company.getName());

                                        }
                                        Office office = user.getOffice();
                                        SharedPreferencesUtil.putString(mContext, "expiredDate",user.getExpiredDate());

                                        // A teacher with an office id goes to the main screen and
                                        // is marked as logged in. A teacher without one is sent to
                                        // ProcessActivity, which is told by the "fragment" extra
                                        // which screen to open, and loginSucess is not written.
                                        if (office != null && office.getId() != null) {
                                            Intent intent = new Intent(mContext, TeacherMainActivity.class);
                                            mContext.startActivity(intent);
                                            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                                        } else {
                                            Intent intent = new Intent(mContext, ProcessActivity.class);
                                            intent.putExtra("fragment", "SetCityFragment");
                                            mContext.startActivity(intent);
                                        }

                                    }
                                    // The registration activity is finished for every non-null
                                    // principal, including roles other than teacher, which get no
                                    // new screen.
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
                        // The base callback's error handling runs first, then the dialog that
                        // getToken opened is closed.
                        super.onError(response);
                        EloadingDialog.cancle();
                    }
                });
    }
}
