/*
 * Runs the parent-details step of registration: the parent types a name and picks a relation to
 * the child, then one tap binds the child, signs in and opens the main screen for the returned
 * role. The host RegisterActivity supplies the phone, password and child id and handles back
 * navigation. The finish button is enabled only while both the name and the relation are filled
 * in. Its click starts a chain, bindChild then getToken then loginUser, where each request is sent
 * only from the previous one's success callback. Results are written to SharedPreferences and to
 * OkGo's common headers for later requests.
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
import android.util.Log;
import android.view.LayoutInflater;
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
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.MyTokenCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;
import com.mireto.teacher.view.DropDownPop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 注册页片段
 */
public class RegisterPInfoFragment extends Fragment{
    /**
     * Host activity, set in onAttach by a cast, so attaching this fragment to any other activity
     * type throws ClassCastException; it is read for the phone, parent password and child id and
     * used for fragment switching and finishing.
     */
    private RegisterActivity act;

    private ImageView imv_back;
    private EditText et_userName;
    private TextView tv_relation;
    private TextView tv_complete;
    /**
     * Root view kept across onCreateView calls so the layout is inflated and its listeners are
     * attached only once.
     */
    private View view;
    private Context mContext;
    /**
     * Relation choices shown by the drop-down; the same CheckEntity objects are reused on every
     * showing and their check flags are cleared first.
     */
    private List<CheckEntity> dropData = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
        // Kept for toasts, drawables and SharedPreferences inside the network callbacks, which run
        // after this method returns.
        mContext = context;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the keyboard is dismissed whichever way the host switches
        // fragments.
        SoftInputUtil.hideSoftInput(mContext, et_userName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A second call, e.g. after the view is recreated while the fragment stays alive, returns
        // the cached view without inflating or rebinding.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_parent_info, container, false);
            initView();
        }
        return view;
    }


    /**
     * 初始化界面
     */
    private void initView() {

        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("完善个人信息");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        // Pads the header so its content sits below the status bar.
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);

        et_userName = (EditText) view.findViewById(R.id.edu_f_register_name);
        tv_relation = (TextView) view.findViewById(R.id.edu_f_register_relation);
        tv_complete = (TextView) view.findViewById(R.id.edu_f_register_parent_login);
        setClick();
        // Starts disabled; only the text watcher and the relation pop-up callback turn it back on.
        tv_complete.setClickable(false);
        initDatas();
    }

    private void initDatas(){
        dropData.clear();
        // These labels are matched exactly in bindChild's switch, so changing a label here without
        // changing that switch sends an empty relation.
        dropData.add(new CheckEntity("爸爸"));
        dropData.add(new CheckEntity("妈妈"));
        dropData.add(new CheckEntity("其他"));
    }

    /**
     * 设置单击事件
     */
    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                // Back navigation is handed to the host activity, which decides which step to
                // show.
                act.switchFragment(6);
            }
        });

        //监听输入框状态
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //判断输入框是否为空
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(tv_relation.getText().toString())) {
                    tv_complete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_complete.setClickable(true);
                } else {
                    tv_complete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_complete.setClickable(false);
                }
            }
        });

        tv_relation.setOnClickListener(new View.OnClickListener() {//选择关系
            @Override
            public void onClick(View v) {
                // Clears the previous selection's checks before the same list is shown again.
                initdropData();
                final DropDownPop pop = new DropDownPop(act, dropData);
                pop.setWidth(0.9);
                pop.showAsDropDown(v);
                pop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // A pick with an empty name is ignored; a valid pick only ever enables the
                        // button, because a relation can't be unset this way, and enabling still
                        // waits for a typed name.
                        if (!TextUtils.isEmpty(entity.getName())) {
                            tv_relation.setText(entity.getName());
                            if (!TextUtils.isEmpty(et_userName.getText().toString())) {
                                tv_complete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                                tv_complete.setClickable(true);
                            }
                        }
                    }
                });
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {//点击完成注册
            @Override
            public void onClick(View v) {
                bindChild();
            }
        });
    }

    private void bindChild(){

        // When offline, only a toast is shown and no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String relation = "";

        // Turns the displayed label into the API value, e.g. "妈妈" becomes "mother"; any other text
        // leaves relation as the empty string, which is still sent.
        switch (tv_relation.getText().toString()){
            case"爸爸":
                relation = "father";
                break;
            case"妈妈":
                relation = "mother";
                break;
            case"其他":
                relation = "other";
                break;
        }
        //发送网络请求
        HttpParams params = new HttpParams();
        // The account is identified by the phone kept in the host; childName carries the child id
        // the host collected earlier.
        params.put("userName",act.getPhone()); // add string params
        params.put("parentName",et_userName.getText().toString().trim()); // add string params
        params.put("childName",act.getChildBxId()); // add string params
        params.put("relation",relation); // add string params
        OkGo.<String>post("https://www.edu-platform.example/api/user/bindChildOfParent")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        // When the error check reports a failure, the chain stops here and no
                        // token is requested.
                        if(error){
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 moves on to sign-in; any other status or an unparsable
                        // body ends the flow silently.
                        if(model!=null &&model.getStatus()==200){
                            Log.i("checkVerfiCode", "绑定小孩成功");
                            getToken();
                        }
                    }
                });
    }

    public void getToken() {
        final String name = act.getPhone();//获取输入的手机号
        final String pwd = act.getParentPwd();//获取输入的密码

        //判断输入框是否为空
        if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)) {
            //手机号码或密码为空
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }

        String enString = "";
        try {
            // If encryption throws or yields an empty string, the plain password is sent instead,
            // e.g. a failed encryption of "abc" sends "abc".
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        // Final copy for the callback, so the value saved to preferences is the same one that was
        // sent.
        final String pwdString = enString;

        //发送网络请求
        HttpParams params = new HttpParams();
        params.put("username", name); // add string params
        params.put("password", enString); // add string params

        String url = "https://www.edu-platform.example/userauth/oauth/token?grant_type=password";

        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new MyTokenCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String tokenModel = response.body();
                        JSONObject jsonObject = null;
                        String errormssage = "请求出错，请稍后重试";
                        try {
                            // The token body is expected as JSON with access_token and
                            // refresh_token; a parse failure falls through to the default toast.
                            jsonObject = new JSONObject(tokenModel);
                            String token = jsonObject.optString("access_token");
                            String refresh_token = jsonObject.optString("refresh_token");
                            if (!TextUtils.isEmpty(token)) {

                                MyApplication instance = MyApplication.getInstance();
                                // Tokens go to the application object and the Authorization header
                                // is added before loginUser runs, because loginUser sends no
                                // credentials of its own and relies on the common headers.
                                instance.updateAccessToken(token, refresh_token);
                                //登录成功
                                HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                                headers.put("Authorization", "Bearer " + token);
                                SharedPreferencesUtil.putString(mContext, "userName", name);
                                SharedPreferencesUtil.putString(mContext, "password", pwdString);

                                loginUser();
                                // Skips the closing toast on the success path.
                                return;
                            } else {
                                // With no token, the server's message, if any, replaces the
                                // default error text.
                                String message = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    errormssage = message;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showShortToast(errormssage);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network or HTTP failure shows the generic error and leaves the user on
                        // this screen.
                        ToastUtil.showShortToast("请求出错，请稍后重试");
                    }
                });
    }

    public void loginUser() {
        // Sent with no parameters; the caller must already have set the bearer header in OkGo's
        // common headers.
        OkGo.<String>post("https://www.edu-platform.example/userauth/me").cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        LoginUserModel model = Convert.fromJson(json, LoginUserModel.class);
                        if (model != null) {
                            try {
                                LoginUserModel.Principal principal = model.getPrincipal();
                                if (principal != null) {
                                    // The role string picks the destination screen and is saved
                                    // under "ROLE".
                                    String auth = principal.getRole();
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    // The user object is used without a null check; a missing user
                                    // throws, which the catch below turns into an error toast
                                    // before anything is finished.
                                    String id = user.getId();
                                    String userName = user.getLoginName();
                                    SharedPreferencesUtil.putString(mContext, "userId", id);
                                    SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                                    SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                                    SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());
                                    if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                                        Office office = user.getOffice();
                                        SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                                        // A student with an office id goes to the student main
                                        // screen; a student without one goes to ProcessActivity
                                        // with the "SetCityFragment" extra.
                                        if (office != null && office.getId() != null) {
                                            SharedPreferencesUtil.putString(mContext, "DefaultClass", office.getId());
                                            SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                                            SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                                            Intent intent = new Intent(mContext, StudentMainActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(mContext, ProcessActivity.class);
                                            intent.putExtra("fragment", "SetCityFragment");
                                            mContext.startActivity(intent);
                                        }
                                    } else if (TextUtils.equals(auth, "ROLE_PARENT")) {
                                        // Parent login saves the display name and mobile and sets
                                        // "loginSucess" to "true" before opening the parent main
                                        // screen.
                                        SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
                                        SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());
                                        SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                                        Intent intent = new Intent(mContext, ParentMainActivity.class);
                                        startActivity(intent);
                                    }

                                    // Reached for every role once a principal exists, so a role
                                    // that matches neither branch closes registration without
                                    // starting any screen.
                                    act.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShortToast("请求出错，请稍后重试");
                            }
                        }
                    }
                });
    }


    //重置下拉选项的选中状态
    private void initdropData(){
        // Resets every option to unchecked so the pop-up opens with no option marked.
        for (CheckEntity entity: dropData){
            entity.setCheck(false);
        }
    }

}
