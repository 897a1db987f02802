/*
 * Lets a student ask to join a class by entering a class code and a reason. Two text watchers keep
 * the submit button greyed and unclickable until both fields hold text, and the submit handler
 * checks the same condition again before sending. The request posts the stored user id and
 * password together with the trimmed code and reason. On a 200 status the student is told the join
 * awaits approval, the keyboard is hidden and the host activity closes. The back icon and
 * onKeyDown close the screen the same way.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;

/**
 * 描述: 学生申请进入班级
 */
public class StuApplyClassFragment extends Fragment {
    private View view;
    private Context mContext;
    private EditText et_code, et_reason;
    private TextView tv_submit;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    /**
     * The host activity, cast in onAttach. Finishing it is how every exit path leaves this screen.
     */
    private MeCommonActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (MeCommonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so returning to the fragment does not rebuild the
        // listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_stu_apply_class, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_stu_apply_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("绑定班级");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_code = view.findViewById(R.id.edu_f_applyclass_code);
        et_reason = view.findViewById(R.id.edu_f_applyclass_reason);
        tv_submit = view.findViewById(R.id.edu_f_applyclass_submit);
        setClick();
        // This must run after setClick, because giving a view a click listener makes it clickable
        // again. Reversing the order would leave submit tappable while both fields are empty.
        tv_submit.setClickable(false);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                act.finish();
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
                // Submit is enabled only when this field and the reason field are both non-empty.
                // Clearing either field switches back to the light fill and the unclickable state.
                if (!TextUtils.isEmpty(editable.toString()) && !TextUtils.isEmpty(et_reason.getText().toString())) {
                    tv_submit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_submit.setClickable(true);
                } else {
                    tv_submit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_submit.setClickable(false);
                }
            }
        });
        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This mirrors the code field's watcher, so the button state is right whichever
                // field is edited last.
                if (!TextUtils.isEmpty(editable.toString()) && !TextUtils.isEmpty(et_code.getText().toString())) {
                    tv_submit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_submit.setClickable(true);
                } else {
                    tv_submit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_submit.setClickable(false);
                }
            }
        });
        et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focus turns the cursor on for this field; nothing here turns it off again.
                    et_code.setCursorVisible(true);
                }
            }
        });
        et_reason.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    et_reason.setCursorVisible(true);
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked again at click time as a second guard next to the
                // clickable flag, so bindClass never runs with either field empty.
                if (!TextUtils.isEmpty(et_reason.getText())
                        && !TextUtils.isEmpty(et_code.getText())) {
                    bindClass();
                }
            }
        });
    }

    private void bindClass() {
        // The account id and password are read from shared preferences under the keys "meinfo_uid"
        // and "password".
        String bxbid = SharedPreferencesUtil.getString(mContext, "meinfo_uid");
        String pwd = SharedPreferencesUtil.getString(mContext, "password");
        String enString = "";
        try {
            // An encryption failure is printed rather than thrown, so the request is still built.
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        HttpParams params = new HttpParams();
        params.put("userName", bxbid);
        params.put("passwd", enString);
        // Both inputs are trimmed before sending, so surrounding spaces are not part of the class
        // code or the reason.
        params.put("reason", et_reason.getText().toString().trim());
        params.put("classNo", et_code.getText().toString().trim());
        OkGo.<String>post("https://www.eduserver.example/api/user/bindClassOfStudent")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError decides whether the body is an error; on error nothing more
                        // happens here.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) return;
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 counts as success. Any other status, or a body that
                        // parses to null, leaves the screen open with no message from this method.
                        if (model != null && model.getStatus() == 200) {
                            ToastUtil.showShortToast("加入班级待审批");
                            hideSoftInput();
                            act.finish();
                        }
                    }
                });
    }

    private void hideSoftInput() {
        if (et_code != null) {
            // The keyboard is hidden through the code field's window token. The null check makes
            // this a no-op before initView has run.
            InputMethodManager imm = (InputMethodManager) et_code.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
        }
    }

    /**
     * A public way for the host to close the screen like the back icon does: the keyboard is
     * hidden first, then the activity finishes.
     */
    public void onKeyDown(){
        hideSoftInput();
        act.finish();
    }
}
