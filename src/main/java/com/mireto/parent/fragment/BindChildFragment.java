/*
 * Links a student account to the signed-in parent. The user enters the student account name and
 * password and picks a relation from a drop-down. Submitting sends these, with the password passed
 * through AESCipher, to the direct bind endpoint. On a parsed reply it posts a RefreshListEvent on
 * EventBus, flags the host MeSettingActivity for refresh and switches it to fragment 8; the back
 * button also goes to fragment 8. getToken and bindChild form a second path: a password-grant
 * token request whose success triggers a bind to another endpoint using stored parent details.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.RefreshListEvent;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.MyTokenCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.DropDownPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindChildFragment extends Fragment {

    private View view;
    private MeSettingActivity act;
    private Context mContext;

    private ImageView imv_back;
    private EditText et_childName, et_pwd;
    private TextView tv_relation;
    private TextView tv_submit;
    /**
     * One list is shared with the DropDownPop. The pop is built with it, initDatas fills it
     * afterwards, and setDatas passes it again before each display.
     */
    private List<CheckEntity> dropData = new ArrayList<>();
    private DropDownPop pop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard is hidden on every hide or show change, so it does not stay open over the
        // next fragment.
        SoftInputUtil.hideSoftInput(mContext, et_childName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null) {
            view = inflater.inflate(R.layout.edu_f_bind_child, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_bind_child_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("添加学生账号");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        et_childName = (EditText) view.findViewById(R.id.edu_f_bind_user);
        et_pwd = (EditText) view.findViewById(R.id.edu_f_bind_pwd);
        tv_relation = (TextView) view.findViewById(R.id.edu_f_bind_relation);
        tv_submit = (TextView) view.findViewById(R.id.edu_f_bind_child_submit);

        // Index 0 is colorPrimary from the theme. When the theme gives no value, the primaryColor
        // resource is used as the press color.
        TypedArray a = mContext.obtainStyledAttributes(new int[] {R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = a.getColor(0, ContextCompat.getColor(mContext, R.color.primaryColor));
        // The TypedArray must be recycled after reading so it goes back to the system pool.
        a.recycle();
        pop = new DropDownPop(act, dropData);
        pop.setPressColor(pressColor);

        setClick();

        initDatas();

    }

    private void initDatas() {
        // Clearing first means repeated calls still leave exactly three relation choices.
        dropData.clear();
        dropData.add(new CheckEntity("爸爸"));
        dropData.add(new CheckEntity("妈妈"));
        dropData.add(new CheckEntity("其他"));
    }

    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(8);
            }
        });

        tv_relation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check flags are reset before each display, so no earlier pick shows as checked.
                initdropData();
                pop.setDatas(dropData);
                pop.setWidth(0.9);
                pop.showAsDropDown(view);
                // The callback is replaced on every open and only writes non-empty names, so an
                // empty pick keeps the previous relation text.
                pop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {

                        if(!TextUtils.isEmpty(entity.getName())) {
                            tv_relation.setText(entity.getName());
                        }

                    }
                });
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindChildDirect();
            }
        });

    }

    private void bindChildDirect() {

        // Connectivity is checked before any input is read. When offline it shows a toast and
        // sends nothing.
        if(!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String phone = et_childName.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();

        // If either field is blank after trimming, a toast is shown and no request is made.
        if(TextUtils.isEmpty(phone) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }


        String enString = "";
        try {
            // An encryption exception is only printed, and execution carries on to the check
            // below.
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(enString)) {
            enString = pwd;
        }

        String relation = "";
        // Each of the three drop-down labels maps to the value the server expects. Any other text
        // in the relation view sends an empty relation.
        switch (tv_relation.getText().toString()) {
            case "爸爸":
                relation = "father";
                break;
            case "妈妈":
                relation = "mother";
                break;
            case "其他":
                relation = "other";
                break;

        }

        HttpParams params = new HttpParams();
        // The parent id is the userId kept in SharedPreferences.
        params.put("pid", SharedPreferencesUtil.getString(mContext, "userId"));
        // Reads the field again rather than using phone. Both are trimmed, so the value is the
        // same.
        params.put("cname", et_childName.getText().toString().trim());
        params.put("pwd", enString);
        params.put("relation", relation);


        OkGo.<String>post("https://www.school-app.example/api/user/parent/bindChild/direct")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Stops when ConnectUtil reports an error in the response.
                        boolean error = ConnectUtil.checkError(mContext, response);
                        if(error) return;

                        // Here any body that converts to a non-null CommonResult counts as
                        // success; its status is not inspected.
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if(model!=null){

                            // Listeners are told to refresh their lists, and the host is flagged
                            // for refresh before it switches back to fragment 8.
                            EventBus.getDefault().post(new RefreshListEvent(true));

                            act.setRefresh(true);
                            act.switchFragment(8);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        BetterToastUtil.showToast("抱歉，请求失败，请重试");
                    }
                });

    }

    /**
     * Requests a password-grant token for the entered student account. The token is not stored; a
     * non-empty access_token only gates the call to bindChild.
     */
    public  void getToken() {
        String phone = et_childName.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();

        if(TextUtils.isEmpty(phone) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }

        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(enString)) {
            enString = pwd;
        }

        HttpParams params = new HttpParams();
        params.put("username", phone);
        params.put("password", enString);

        String url = "https://www.school-app.example/userauth/oauth/token?grant_type=password";
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new MyTokenCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String tokenModel = response.body();
                        // This default message is shown when the body is not valid JSON, or when
                        // it has neither an access_token nor a message.
                        String errormssage = "请求出错，请稍后重试";
                        try {
                            JSONObject jsonObject = new JSONObject(tokenModel);
                            String token = jsonObject.optString("access_token");
                            if (!TextUtils.isEmpty(token)) {
                                // The return skips the error toast below.
                                bindChild();
                                return;
                            } else {
                                String message = jsonObject.optString("message");
                                if(!TextUtils.isEmpty(message)) {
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
                        ToastUtil.showShortToast("请求出错，请稍后重试");
                    }
                });
    }

    /**
     * Binds using the parent's mobile and name from SharedPreferences plus the entered child name.
     * Unlike the direct path, success requires status 200.
     */
    private  void bindChild() {

        if(!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String relation = "";
        switch (tv_relation.getText().toString()) {
            case "爸爸":
                relation = "father";
                break;
            case "妈妈":
                relation = "mother";
                break;
            case "其他":
                relation = "other";
                break;

        }

        HttpParams params = new HttpParams();
        params.put("userName", SharedPreferencesUtil.getString(mContext, "userMobile"));
        params.put("parentName", SharedPreferencesUtil.getString(mContext, "parentName"));
        params.put("childName", et_childName.getText().toString().trim());
        params.put("relation", relation);


        OkGo.<String>post("https://www.school-app.example/api/user/bindChildOfParent")
        .cacheMode(CacheMode.NO_CACHE)
        .params(params)
        .execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // This checkError overload takes the body and a fallback message, and the bind
                // stops when it reports an error.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if(error) return;

                CommonResult model = Convert.fromJson(json, CommonResult.class);
                if(model!=null && model.getStatus()==200){

                    EventBus.getDefault().post(new RefreshListEvent(true));

                    act.setRefresh(true);
                    act.switchFragment(8);
                }
            }
        });

    }

    /**
     * Flags are changed in place, so the pop, which holds the same list, sees every entry
     * unchecked.
     */
    private void initdropData(){

        for(CheckEntity entity : dropData) {
            entity.setCheck(false);
        }

    }


}
