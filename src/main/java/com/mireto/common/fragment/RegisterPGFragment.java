/*
 * Collects a parent's phone number and password for registration and checks with the server
 * whether the number can be used. Text watchers on both fields show the clear and eye icons and
 * call updateNext, which sets the next button's look and clickability. A tap on that button also
 * requires an 11-character trimmed phone number and stores the phone number and password on the
 * host RegisterActivity. checkPhone then posts the number with OkGo and switches to fragment 6 on
 * status 200. The back arrow switches to fragment 4, and a link opens the AgreementPop.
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
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.AgreementPop;
import com.mireto.teacher.callback.EduCallback;

public class RegisterPGFragment extends Fragment {
    private View view;
    private Context mContext;
    private EditText et_userName, et_pwd;
    /**
     * These are the user-name clear icon, the password eye toggle and the password clear icon,
     * which the watchers and focus listeners below show and hide.
     */
    private ImageView imv_back, iv_userName, iv_show, iv_close;
    private TextView tv_next;
    /**
     * Cast from getActivity in onAttach; attaching this fragment to any other activity type throws
     * ClassCastException there.
     */
    private RegisterActivity act;
    //用户隐私政策弹窗
    private AgreementPop agreePop;
    //密码是否明文显示
    private boolean isShow=false;
    /**
     * Tappable view that opens the agreement popup.
     */
    private View click_know;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, with et_pwd passed as the anchor view for dismissing the
        // keyboard.
        SoftInputUtil.hideSoftInput(mContext, et_pwd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view on recreation, so initView, the popup and the listeners are
        // created only once.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_parent, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("家长注册");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        //设置沉浸式
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        click_know = (View) view.findViewById(R.id.click_know);
        et_userName = (EditText) view.findViewById(R.id.edu_f_register_parent_username);
        et_pwd = (EditText) view.findViewById(R.id.edu_f_register_parent_password);
        iv_userName = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_username);
        iv_show = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_password);
        iv_close = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_close);
        tv_next = (TextView) view.findViewById(R.id.edu_f_register_parent_login);
        // Built once with the activity, so every tap on the link reuses this same popup.
        agreePop = new AgreementPop(act);
        setClick();
        //登录按钮是灰色时不可点击
        tv_next.setClickable(false);
    }

    //事件
    private void setClick() {
        //隐私政策
        click_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored on the activity's decor view rather than on this fragment's view.
                agreePop.showAtLocation(act.getWindow().getDecorView());
            }
        });
        //返回前一页
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(4);
            }
        });
        //用户名监听
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears while the user name has any text.
                if (!TextUtils.isEmpty(s)) {
                    iv_userName.setVisibility(View.VISIBLE);
                } else {
                    iv_userName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the button with both fields, since this watcher sees only user-name
                // edits.
                updateNext();
            }
        });
        iv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this icon and, through
                // updateNext, disables the button.
                et_userName.setText("");
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the password watcher, which hides both password icons and
                // disables the button.
                et_pwd.setText("");
            }
        });
        //密码明文显示
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow = !isShow;
                if (isShow) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_open);
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_close);
                }
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                    // The cursor is placed using the trimmed length; for "abcdef " that is 6, so
                    // it stops before the trailing space.
                    et_pwd.setSelection(et_pwd.getText().toString().trim().length());
                }
            }
        });
        //监听密码
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye and clear icons share visibility, and both appear once the password has
                // any character.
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
                updateNext();
            }
        });
        et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus hides the password icons and shows the clear icon only for
                    // non-blank text; losing focus hides the clear icon.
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
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus hides the user-name clear icon and shows the password icons
                    // only for non-blank text; losing focus hides them.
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
        //下一步
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否输入完整
                if (TextUtils.isEmpty(et_userName.getText()) || TextUtils.isEmpty(et_pwd.getText()))
                    return;
                //用户名检查
                if (et_userName.getText().toString().trim().length() != 11) {
                    // The trimmed length must be exactly 11, and inner spaces are kept; "12345
                    // 678901" trims to 12 characters and is rejected.
                    ToastUtil.showShortToast("请输入完整电话号码");
                    return;
                }
                //保存手机号和密码
                act.setPhone(et_userName.getText().toString().trim());
                // The password is stored trimmed, while updateNext counted its untrimmed length;
                // for example, 6 characters ending in a space pass updateNext, but only 5 are
                // stored.
                act.setParentPwd(et_pwd.getText().toString().trim());
                //检查手机号唯一性
                checkPhone();
            }
        });
        //点击空白处软键盘消失
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus to the root fires the edit texts' focus listeners, which hide the
                // clear and eye icons; returning false leaves the touch unconsumed.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_userName);
                return false;
            }
        });
    }

    private void updateNext() {
        // Both watchers call this, since each fires only for its own edits. Whitespace-only input
        // counts as filled here. Only password lengths of 6 to 49 enable the button. For example,
        // 6 and 49 pass, but 5 and 50 do not enable it.
        int len = et_pwd.getText().length();
        boolean ok = !TextUtils.isEmpty(et_userName.getText()) && len > 5 && len < 50;
        tv_next.setBackground(ContextCompat.getDrawable(mContext, ok ? R.drawable.edu_submit_selector : R.drawable.edu_primaryfill_light));
        tv_next.setClickable(ok);
    }

    //用户电话-唯一性检查
    private void checkPhone() {
        HttpParams params = new HttpParams();
        // Sends only the trimmed phone number; NO_CACHE makes every check go to the network.
        params.put("userName", et_userName.getText().toString().trim(), new boolean[0]);
        OkGo.<String>post("https://www.eduapp.example/api/user/hadRegistered")
                .cacheMode(CacheMode.NO_CACHE)//
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError is given an empty message; when it reports an error, the
                        // callback returns without switching.
                        boolean isError = ConnectUtil.checkError(mContext, json, "");
                        if (isError) return;
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 advances; other statuses or a null parse stay silent
                        // here.
                        if (null != model && model.getStatus() == 200) {
                            act.switchFragment(6);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The error callback shows the already-registered message for any failure
                        // it receives.
                        ToastUtil.showShortToast("这个手机号码已被注册");
                    }

                });
    }
}
