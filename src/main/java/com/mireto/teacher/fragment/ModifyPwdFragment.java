/*
 * Changes the signed-in user's login password and then forces a fresh login. modifyPwd checks
 * connectivity, checks that all three fields are filled and that the new and confirmation entries
 * match, encrypts the old and new values with AESCipher, and posts them with the stored userId. On
 * success it clears the saved password, finishes every activity through AppManager and starts
 * LoginActivity in a new task. The back arrow either closes MeSettingActivity or returns to its
 * page 2, depending on act.isNeed(). The soft keyboard is hidden when the fragment is shown or
 * hidden and after a successful change.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;

/**
 * 修改登录密码
 */

public class ModifyPwdFragment extends Fragment {
    private View view;
    private Context mContext;
    /**
     * The cast means only MeSettingActivity can host this fragment.
     */
    private MeSettingActivity act;

    private ImageView imv_back;
    private EditText et_old;
    private EditText et_new;
    private EditText et_sure;
    private Button btn_save;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs on both hide and show, so the keyboard is dismissed whichever way the page
        // switches.
        hideSoftInput();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_modify_pwd, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_modify_pwd_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("修改登录密码");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        btn_save = (Button) view.findViewById(R.id.edu_f_modify_pwd_save);
        et_old = (EditText) view.findViewById(R.id.edu_f_modify_pwd_old);
        et_new = (EditText) view.findViewById(R.id.edu_f_modify_pwd_new);
        et_sure = (EditText) view.findViewById(R.id.edu_f_modify_pwd_new_sure);
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host reports isNeed(), the whole activity closes; otherwise the host
                // returns to page 2, the account page that MeSettingFragment opens with the same
                // index.
                if (act.isNeed()) {
                    act.finish();
                } else {
                    act.switchFragment(2);
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPwd();
            }
        });
    }

    //参数：id,password,newPassword
    private void modifyPwd() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // Only the new password is trimmed for this check: a new password made only of spaces is
        // rejected, while old and confirmation fields made only of spaces pass here.
        if (TextUtils.isEmpty(et_old.getText())) {
            ToastUtil.showShortToast("原密码不能为空");
            return;
        } else if (TextUtils.isEmpty(et_new.getText().toString().trim())) {
            ToastUtil.showShortToast("新密码不能为空");
            return;
        } else if (TextUtils.isEmpty(et_sure.getText())) {
            ToastUtil.showShortToast("确认密码不能为空");
            return;
        }
        // The match uses untrimmed text, so "abc " and "abc" are rejected as different, even
        // though the trimmed new value is what gets sent.
        if (!TextUtils.equals(et_new.getText().toString(), et_sure.getText().toString())){
            ToastUtil.showShortToast("两次密码输入不一致");
            return;
        }

        String oldPwd = et_old.getText().toString().trim();
        String newPwd = et_new.getText().toString().trim();

        String oldString = "";  //加密后的string
        String newString = "";
        //加密
        try {
            // If the first call throws, the second is skipped, so both strings stay empty and both
            // fall through to the checks below.
            oldString= AESCipher.aesEncryptString(oldPwd);
            newString=AESCipher.aesEncryptString(newPwd);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(oldString)){  //有可能加密失败，如果为空，赋值原来的string
            oldString = oldPwd;
        }
        if (TextUtils.isEmpty(newString)){  //有可能加密失败，如果为空，赋值原来的string
            newString = newPwd;
        }

        HttpParams params = new HttpParams();
        // The user id is read from the same preferences store as the other settings.
        params.put("id", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("password", oldString);
        params.put("newPassword", newString);
        PostRequest<String> request = OkGo.<String>post("https://www.school-app.example/api/user/modifyPassword")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "修改密码失败");
                if(error){
                    return;
                }
                ToastUtil.showShortToast("修改密码成功");
                // The saved password is blanked because it no longer matches the account.
                SharedPreferencesUtil.putString(mContext,"password","");
                hideSoftInput();
                //清除堆栈里的所有activity，重新登录
                AppManager.getAppManager().finishAllActivity();
                // The login screen is started after all tracked activities have been told to
                // finish, and act.finish() then closes this host as well.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                act.finish();
            }
        });
    }

    /**
     * et_sure only supplies a window token, which means this needs initView to have run first.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) et_sure.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_sure.getWindowToken(), 0);
    }
}
