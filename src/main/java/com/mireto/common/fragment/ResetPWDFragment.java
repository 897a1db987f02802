/*
 * Lets a user set a new password inside the hosting BackPwdActivity, using two password fields
 * that each have an eye toggle and a confirm button. A confirm click runs yanzheng to validate the
 * input and pick the account name from the activity. resetPwd then encrypts the repeated password
 * with AESCipher and posts it together with that name and the activity's code. On a status-200
 * reply it stores the name, blanks the saved password in shared preferences and opens
 * LoginActivity. The userName field is shared state: yanzheng writes it, and resetPwd's request
 * and success callback read it.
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
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

public class ResetPWDFragment extends Fragment {

    /**
     * Assigned in onAttach by casting getActivity(), so this fragment can only be hosted by a
     * BackPwdActivity.
     */
    private BackPwdActivity act;
    private Context mContext;
    private ImageView imv_back, imv_eye, imv_eye2;
    private LinearLayout ll_eye, ll_eye2;
    private EditText et_pwd, et_pwds;
    private View view;
    private TextView tv_sure;
    /**
     * Starts empty and is overwritten by yanzheng before each request. If the activity supplies
     * neither value, it keeps whatever it held before.
     */
    String userName = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        act = (BackPwdActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView and all listener wiring run only once.
        // Re-showing the fragment reuses the same view along with whatever text the fields still
        // hold.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_reset_pwd, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view
                .findViewById(R.id.edu_f_reset_pwd_head);
        TextView title = (TextView) ll_headview
                .findViewById(R.id.edu_v_headview_title);
        title.setText("重置密码");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        et_pwd = (EditText) view.findViewById(R.id.edu_f_reset_pwd);
        et_pwds = (EditText) view.findViewById(R.id.edu_f_reset_pwd_second);
        imv_eye = (ImageView) view.findViewById(R.id.edu_f_reset_pwd_eye1);
        ll_eye = (LinearLayout) view.findViewById(R.id.edu_f_reset_pwd_ll_eye1);
        imv_eye2 = (ImageView) view.findViewById(R.id.edu_f_reset_pwd_eye2);
        ll_eye2 = (LinearLayout) view.findViewById(R.id.edu_f_reset_pwd_ll_eye2);
        tv_sure = (TextView) view.findViewById(R.id.edu_f_reset_pwd_next);
        tv_sure.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back delegates to the host activity's fragment switch rather than popping a
                // fragment back stack.
                act.switchFragment(1);
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye control is shown only while the field has text. This check is untrimmed,
                // so a field holding only spaces still shows it.
                if (TextUtils.isEmpty(s.toString())) {
                    ll_eye.setVisibility(View.GONE);
                } else {
                    ll_eye.setVisibility(View.VISIBLE);
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // At most one eye control is visible at a time: gaining focus hides the other
                // field's eye, and losing focus hides this field's own eye.
                if (hasFocus) {
                    ll_eye2.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(et_pwd.getText())) {
                        ll_eye.setVisibility(View.GONE);
                    } else {
                        ll_eye.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_eye.setVisibility(View.GONE);
                }
            }
        });
        ll_eye.setOnClickListener(new View.OnClickListener() {
            // The toggle state lives in this listener instance and starts false, which means
            // masked. Nothing else changes the transformation method, so the icon and the masking
            // stay in step.
            public boolean isShow;

            @Override
            public void onClick(View v) {
                isShow = !isShow;
                if (isShow) {
                    // HideReturnsTransformationMethod shows the plain characters, while
                    // PasswordTransformationMethod masks them.
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imv_eye.setImageResource(R.mipmap.edu_eye_open);
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imv_eye.setImageResource(R.mipmap.edu_eye_close);
                }
                // Switching the transformation method moves the cursor, so it is put back at the
                // end of the text. The length used is that of the trimmed text: for example, "abc
                // " (4 chars) places the cursor at 3, before the trailing space.
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                    et_pwd.setSelection(et_pwd.getText().toString().trim().length());
                }
            }
        });
        et_pwds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    ll_eye2.setVisibility(View.GONE);
                } else {
                    ll_eye2.setVisibility(View.VISIBLE);
                }
            }
        });
        et_pwds.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the first field's focus rule, with the roles of the two eye controls
                // swapped.
                if (hasFocus) {
                    ll_eye.setVisibility(View.GONE);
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
        ll_eye2.setOnClickListener(new View.OnClickListener() {
            // This is a separate toggle state for the second field, independent of the first
            // field's toggle.
            public boolean isShow;

            @Override
            public void onClick(View v) {
                isShow = !isShow;
                if (isShow) {
                    et_pwds.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imv_eye2.setImageResource(R.mipmap.edu_eye_open);
                } else {
                    et_pwds.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imv_eye2.setImageResource(R.mipmap.edu_eye_close);
                }
                if (!TextUtils.isEmpty(et_pwds.getText().toString().trim())) {
                    et_pwds.setSelection(et_pwds.getText().toString().trim().length());
                }
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPwd();
            }
        });
    }


    /**
     * Does nothing if validation fails. Otherwise it encrypts, sends the request and handles only
     * the success path itself.
     */
    private void resetPwd() {
        if (yanzheng()) {
            return;
        }
        // Reads the second field; once yanzheng has passed, both trimmed values are equal.
        String pwd = et_pwds.getText().toString().trim();
        String enString = "";
        try {
            // Any exception leaves enString empty, which the check just below turns into a failure
            // toast.
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reset is not sent when encryption fails
        if (TextUtils.isEmpty(enString)) {
            ToastUtil.showShortToast("请求失败");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("passwd", enString);
        // Holds the value yanzheng chose from the activity just before this call.
        params.put("userName", userName);
        params.put("code", act.getCode());
        String tobindUrl = "https://edu.example/api/user/resetPassword";
        // NO_CACHE makes every confirm click reach the server instead of replaying a stored
        // response.
        OkGo.<String>post(tobindUrl).cacheMode(CacheMode.NO_CACHE).params(params).execute(new
                EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError reports an error, the callback stops here and nothing further
                // happens.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                CommonResult model = Convert.fromJson(json,CommonResult.class);
                // Only status 200 counts as success. Any other status, or a body that parses to
                // null, ends silently with no toast.
                if (model!=null&&model.getStatus()==200){
                    ToastUtil.showShortToast("重置密码成功");
                    SharedPreferencesUtil.putString(mContext, "userName", userName);
                    // The account name is kept but the stored password is cleared before
                    // LoginActivity starts. This fragment's activity is not finished here.
                    SharedPreferencesUtil.putString(mContext, "password", "");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    // Validates the input; returns true when the reset must not proceed
    private boolean yanzheng() {
        // These checks use the trimmed text, so whitespace-only input fails them. The comparison and
        // the sent value both use trimmed text.
        String pwd = et_pwd.getText().toString().trim();
        String pwds = et_pwds.getText().toString().trim();
        // Checks run in order (empty new password, empty repeat, mismatch, network), so only the
        // first failure shows a toast.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("新密码不允许为空");
            return true;
        }
        if (TextUtils.isEmpty(pwds)) {
            ToastUtil.showShortToast("重复密码不允许为空");
            return true;
        }
        if (!TextUtils.equals(pwd,pwds)){
            ToastUtil.showShortToast("密码不一致");
            return true;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return true;
        }
        // If the activity has both values, the phone wins because it is assigned last. For
        // example, child id "x" and phone "y" give userName "y".
        if (!TextUtils.isEmpty(act.getChildBxId())){
            userName = act.getChildBxId();
        }
        if (!TextUtils.isEmpty(act.getPhone())){
            userName = act.getPhone();
        }
        return false;
    }

}
