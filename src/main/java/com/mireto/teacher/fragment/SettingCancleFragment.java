/*
 * Lets the user delete their account after re-entering their password, inside a
 * `MeSettingActivity` that switches between setting fragments. The delete button opens a
 * `CommonPop` with a password field. Its left callback compares the typed text with the password
 * held in SharedPreferences, decrypted with AES. On a match it sends a GET request with caching
 * off. A reply with status 200 records the login name under "cancleAccount", sets "loginSucess" to
 * "false", finishes every tracked activity and starts `LoginActivity` in a new task.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.view.CommonPop;

/**
 *
 * 注销账户
 */

public class SettingCancleFragment extends Fragment {
    /**
     * The host activity, cast in `onAttach`, so this fragment must be attached to a
     * `MeSettingActivity`. It anchors the popup, supplies the keyboard service and handles the
     * back switch.
     */
    private MeSettingActivity act;
    private ImageView imv_back;
    /**
     * The root view is kept across `onCreateView` calls, so a re-created view hierarchy reuses it
     * and `initView` wires the listeners only on the first inflate.
     */
    private View view;
    private TextView tv_cancle;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeSettingActivity) getActivity();
        mContext = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_setting_cancle, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_set_about_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("注销账户");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_cancle = view.findViewById(R.id.btn_cancle_account);

        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each click. It is final so the callbacks below can read
                // its password field.
                final CommonPop pop = new CommonPop(act);
                pop.setTitle("账户注销后不能恢复，请确认您的操作！");
                pop.setPassviewVis();
                pop.setLeftCallback(new PopCallBack() {
                    @Override
                    public void onSuccess() {
                        // The keyboard is hidden before the password check, so it closes whichever
                        // branch follows.
                        hideSoftKeyboard(act, pop.getPasswod());
                        String pass = pop.getPass();
                        String password = SharedPreferencesUtil.getString(mContext, "password");
                        // If decryption throws, `password` keeps the raw stored string, and the
                        // comparison below runs against that value.
                        try {
                            password = AESCipher.aesDecryptString(password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Equality is tested before emptiness, so an empty entry reaches the
                        // "empty" message only when it does not equal the stored value.
                        if (TextUtils.equals(pass, password)) {
                            cancleAccount();
                        } else if (TextUtils.isEmpty(pass)) {
                            ToastUtil.showShortToast("密码不能为空");
                        } else {
                            pop.setPass();
                            ToastUtil.showShortToast("密码错误,请重新输入");
                        }
                    }
                });
                pop.setRightCallback(new PopCallBack() {
                    @Override
                    public void onSuccess() {
                        hideSoftKeyboard(act, pop.getPasswod());
                    }
                });
                // The popup is anchored to the activity's decor view, so the activity window must
                // already exist.
                pop.showAtLocation(act.getWindow().getDecorView());
            }
        });
    }

    /**
     * A null view returns early. `HIDE_NOT_ALWAYS` leaves the keyboard up if it was forced open.
     */
    public void hideSoftKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void cancleAccount() {
        // When offline, a toast is shown and no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-app.example/api/user/logout";
        // `NO_CACHE` makes the result come only from the server.
        OkGo.<String>get(url)//
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        // When `checkError` reports an error the callback stops here, with no
                        // toast of its own.
                        boolean isError = ConnectUtil.checkError(mContext, data, "请求失败");
                        if (isError) {
                            return;
                        } else {
                            CommonResult commonResult = Convert.fromJson(data, CommonResult.class);
                            // A body that does not parse gives the failure toast. A parsed reply
                            // whose status is not 200 shows nothing and stays on this screen.
                            if (commonResult != null) {
                                if (commonResult.getStatus() == 200) {
                                    ToastUtil.showShortToast("注销成功");
                                    String LoginName = SharedPreferencesUtil.getString(mContext,
                                            "LoginName");
                                    // The login name is saved under "cancleAccount" before
                                    // navigation, so the stored value already holds it when the
                                    // login screen starts.
                                    SharedPreferencesUtil.putString(mContext, "cancleAccount", LoginName);
                                    backToLogin(mContext);
                                }
                            } else {
                                ToastUtil.showShortToast("注销失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The base `EduCallback` handling runs before the failure toast.
                        super.onError(response);
                        ToastUtil.showShortToast("注销失败");
                    }
                });
    }

    /**
     * Static, so it reaches state only through the passed context. The "loginSucess" flag guards
     * it. Once the flag is "false", later calls return at once, so navigation happens once per
     * login. The flag is written before the activities are finished.
     */
    private static void backToLogin(Context mContext) {
        try {
            if (TextUtils.equals(SharedPreferencesUtil.getString(mContext,
                    "loginSucess"), "false")) {
                return;
            }
            SharedPreferencesUtil.putString(mContext, "loginSucess",
                    "false");
            AppManager.getAppManager().finishAllActivity();
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            // `NEW_TASK` lets `startActivity` run from a context that may no longer belong to a
            // running activity, since every tracked activity was just finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
