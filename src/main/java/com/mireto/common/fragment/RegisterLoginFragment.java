/*
 * Verifies a student's account by user name and password before the registration flow moves on.
 * Two text watchers enable the confirm button only while both fields hold text. Focus listeners
 * and the eye toggle control whether the password is masked. A tap on the button runs confirmUser,
 * which stores the trimmed user name on the host RegisterActivity, AES-encrypts the password
 * through AESCipher and posts both with OkGo. A status 200 reply makes the activity switch to
 * fragment 5, and the back arrow switches to fragment 3.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.callback.EduCallback;

public class RegisterLoginFragment extends Fragment {
    /**
     * Holds the inflated layout across onCreateView calls, so the widgets and listeners are built
     * only once.
     */
    private View view;
    private Context mContext;
    /**
     * Cast from getActivity in onAttach; attaching this fragment to any other activity type throws
     * ClassCastException there.
     */
    private RegisterActivity act;
    private EditText et_userName, et_pwds;
    private ImageView imv_back, imv_eye2;
    private TextView tv_sure;
    private LinearLayout ll_eye2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the keyboard is dismissed whenever the activity swaps
        // fragments; et_userName is passed only as the anchor view.
        SoftInputUtil.hideSoftInput(mContext, et_userName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is recreated, the cached view is returned, so initView and all
        // listener wiring run only on first creation.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_login, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_reset_pwd_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("用户验证");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        //设置沉浸式
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_userName = (EditText) view.findViewById(R.id.edu_f_reset_pwd);
        et_pwds = (EditText) view.findViewById(R.id.edu_f_reset_pwd_second);
        imv_eye2 = (ImageView) view.findViewById(R.id.edu_f_reset_pwd_eye2);
        ll_eye2 = (LinearLayout) view.findViewById(R.id.edu_f_reset_pwd_ll_eye2);
        tv_sure = (TextView) view.findViewById(R.id.edu_f_reset_pwd_next);
        setClick();
        // setOnClickListener in setClick makes the view clickable, so clickability is turned off
        // afterwards; the watchers turn it on again once both fields have text.
        tv_sure.setClickable(false);
    }

    //用户输入是否正确
    private void confirmUser() {
        //获取学生bxid
        act.setChildBxId(et_userName.getText().toString().trim());
        //密码AES加密
        String pwds = et_pwds.getText().toString().trim();
        String pwd = "";
        try {
            // Encrypts the trimmed password; any exception is printed and swallowed.
            pwd = AESCipher.aesEncryptString(pwds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(pwd)) pwd = pwds;
        HttpParams params = new HttpParams();
        // Read and trimmed the same way as the value given to setChildBxId, so both hold the same
        // string.
        params.put("userName", et_userName.getText().toString().trim(), new boolean[0]);
        params.put("passwd", pwd, new boolean[0]);
        OkGo.<String>post("https://www.eduapp.example/api/user/comfirmStudentInfo")
                .cacheMode(CacheMode.NO_CACHE)//
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError is given the failure message to show; when it reports an
                        // error, this callback stops before parsing.
                        boolean isError = ConnectUtil.checkError(mContext, json, "账号或密码错误");
                        if (isError) return;
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 moves on; a null parse or any other status leaves the
                        // user on this screen with no message from here.
                        if (null != model && model.getStatus() == 200) {
                            act.switchFragment(5);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Request failures show the same wrong-credentials message as a rejected
                        // login.
                        BetterToastUtil.showToast(mContext, "账号或密码错误");
                    }

                });
    }

    private void setClick() {
        //返回前一页
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(3);
            }
        });
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks this field's new text plus the other field's current text, because each
                // watcher fires only for its own field; the text is not trimmed, so spaces count
                // as filled. For example, user name "a" with an empty password keeps the light
                // background and the button unclickable.
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(et_pwds.getText())) {
                    tv_sure.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_sure.setClickable(false);
                } else {
                    tv_sure.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_sure.setClickable(true);
                }
            }
        });
        et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Hides the eye toggle whenever the user name gains focus.
                    ll_eye2.setVisibility(View.GONE);
                }
            }
        });
        et_pwds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toggle is shown only while the password has text; deleting the last
                // character hides it.
                if (!TextUtils.isEmpty(s)) {
                    ll_eye2.setVisibility(View.VISIBLE);
                } else {
                    ll_eye2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the user-name watcher, with the roles of the two fields swapped.
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(et_userName.getText().toString())) {
                    tv_sure.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_sure.setClickable(false);
                } else {
                    tv_sure.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_sure.setClickable(true);
                }
            }
        });
        et_pwds.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On focus, the toggle reappears only if a password is already typed; losing
                    // focus always hides it.
                    if (TextUtils.isEmpty(et_pwds.getText())) {
                        ll_eye2.setVisibility(View.GONE);
                    } else {
                        ll_eye2.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_eye2.setVisibility(View.GONE);
                }
            }
        });
        //密码明文显示
        ll_eye2.setOnClickListener(new View.OnClickListener() {
            // The toggle state lives in the anonymous listener and starts false, so the first tap
            // shows plain text.
            public boolean isShow;
            @Override
            public void onClick(View v) {
                isShow = !isShow;
                if (isShow) {
                    // HideReturnsTransformationMethod shows the characters;
                    // PasswordTransformationMethod in the else branch masks them again.
                    et_pwds.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imv_eye2.setImageResource(R.mipmap.edu_eye_open);
                } else {
                    et_pwds.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imv_eye2.setImageResource(R.mipmap.edu_eye_close);
                }
                // The cursor is placed using the trimmed length; for "ab " that is 2, so it stops
                // before the trailing space.
                if (!TextUtils.isEmpty(et_pwds.getText().toString().trim())) {
                    et_pwds.setSelection(et_pwds.getText().toString().trim().length());
                }
            }
        });
        //下一步
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUser();
            }
        });
        //点击空白处软键盘消失
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the root focusable and requesting focus pulls focus off the edit texts,
                // which fires their focus listeners and hides the eye toggle; returning false
                // leaves the touch unconsumed.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_userName);
                return false;
            }
        });
    }
}
