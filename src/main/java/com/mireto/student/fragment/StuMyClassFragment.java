/*
 * Shows the student's "my class" screen: a header with a back button, the current class name read
 * from shared preferences, and a change control whose label and action depend on the stored office
 * type. When the view is first built, it fetches the logged-in user and stores their identity and
 * company in shared preferences. It then loads that company's class list into a drop-down pop.
 * Picking an entry posts it as the user's default class; on success, the label and stored
 * preferences are updated and a ClassNameEvent is broadcast on EventBus.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mireto.common.model.GradeModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.view.DropDownPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StuMyClassFragment extends Fragment{

    /**
     * Both are set in onAttach, before onCreateView runs; the cast means the host activity must be
     * a MeCommonActivity or attaching throws ClassCastException.
     */
    private Context mContext;
    private MeCommonActivity act;
    /**
     * Kept across onCreateView calls so inflation and initView, with its network requests and
     * listeners, happen only once per fragment instance.
     */
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_ClassName,tv_Change;
    private DropDownPop dropPop;
    /**
     * Read once in initView and checked again by the change click listener; "2" means grade, "3"
     * means class.
     */
    private String officeType;
    /**
     * The same list instance is handed to DropDownPop at construction and again through setDatas,
     * and getGradeById refills it in place.
     */
    private List<CheckEntity> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (MeCommonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the cached view.
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_stu_my_class,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_myclass_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("我的班级");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_ClassName = (TextView) view.findViewById(R.id.edu_f_stu_myclass_name);
        tv_Change = (TextView) view.findViewById(R.id.edu_f_stu_myclass_change);
        String className = SharedPreferencesUtil.getString(mContext,"MyClassName");
        officeType = SharedPreferencesUtil.getString(mContext,"MyOfficeType");

        // A missing or empty stored name leaves the label blank rather than showing stale text.
        if (!TextUtils.isEmpty(className)){
            tv_ClassName.setText(className);
        }else {
            tv_ClassName.setText("");
        }

        // With any office type other than "2" or "3" the change control is hidden, so its click
        // listener can only ever see those two values.
        if (TextUtils.equals(officeType,"2")){
            tv_Change.setText("更换年级");
        }else if (TextUtils.equals(officeType,"3")){
            tv_Change.setText("更换班级");
        }else {
            tv_Change.setVisibility(View.GONE);
        }

        dropPop = new DropDownPop(act,datas);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The pop is 60 dp narrower than the screen; for example, if dip2px gives 180 px, a 1080
        // px wide screen yields a 900 px pop.
        int popWidth = width - DensityUtil.dip2px(mContext,60);
        dropPop.setWidthPx(popWidth);
        // Both requests are asynchronous, so setClick wires the pop callbacks before any class
        // data can arrive.
        loginUser();
        setClick();
    }


    /**
     * 获取登录用户数据
     */
    public void loginUser() {
        // Posts with no cache so the stored identity always reflects the server's current session.
        OkGo.<String>post("https://www.eduplatform.example/userauth/me")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        LoginUserModel entity = Convert.fromJson(data,LoginUserModel.class);
                        // A null user throws when its id is read; that exception lands in the
                        // catch below, which dismisses the loading dialog.
                        try{
                            if (entity != null){
                                LoginUserModel.Principal principal = entity.getPrincipal();
                                if (principal != null){
                                    String auth = principal.getRole();
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    String loginUserId = user.getId();
                                    String loginName = user.getLoginName();
                                    // These preference keys are read elsewhere, for example
                                    // "userId" by setDefaultGrade when it builds its request.
                                    SharedPreferencesUtil.putString(mContext,"userId",loginUserId);
                                    SharedPreferencesUtil.putString(mContext,"LoginName",loginName);
                                    SharedPreferencesUtil.putString(mContext,"ROLE",auth);
                                    SharedPreferencesUtil.putString(mContext,"meinfo_uid",user.getUid());

                                    Company company = user.getCompany();
                                    if (company != null){
                                        SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
                                        SharedPreferencesUtil.putString(mContext,"CompanyName",company.getName());
                                        // On this path the class list is requested next; every
                                        // branch that stops here instead dismisses the loading
                                        // dialog.
                                        getGradeById(company.getId());
                                    }else{
                                        EloadingDialog.cancle();
                                    }
                                }else{
                                    EloadingDialog.cancle();
                                }
                            }else{
                                EloadingDialog.cancle();
                            }

                        }catch (Exception e){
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
     * 获取学校的班级列表
     */
    private void getGradeById(String schoolId) {
        // When offline, a toast is shown and no request is made, so the drop-down keeps whatever
        // entries it already had.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The company id from loginUser is appended as the schoolId query parameter.
        String url = "https://www.eduplatform.example/api/user/boxue/classes?schoolId="+schoolId;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        // When checkError reports a failure the method returns early and the
                        // existing entries stay untouched.
                        boolean isError = ConnectUtil.checkError(mContext,result,false);
                        if(isError){
                            return;
                        }
                        List<GradeModel> models = Convert.jsonToList(result,GradeModel[].class);
                        // A null or empty result also leaves the previous entries in place instead
                        // of clearing the list.
                        if (models!=null && !models.isEmpty()) {
                            // Clearing first keeps repeated loads from appending duplicate
                            // entries.
                            datas.clear();
                            for (GradeModel proModel : models) {
                                datas.add(new CheckEntity(proModel.getId(), proModel.getName()));
                            }
                            dropPop.setDatas(datas);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        tv_Change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grade mode opens the drop-down anchored to the window's decor view; in class
                // mode (type "3") the host activity switches to fragment 12 instead.
                if (TextUtils.equals(officeType,"2")){
                    dropPop.showAtLoaction(act.getWindow().getDecorView());
                }else {
                    act.switchFragment(12);
                }
            }
        });


        // The pop's own code callback routes to the same fragment 12 as class mode.
        dropPop.setCodeCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                act.switchFragment(12);
            }
        });


        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                // A null selection is ignored, so no request is sent.
                if (entity != null){
                    setDefaultGrade(entity);
                }
            }
        });
    }


    /**
     * 点击年级设置默认年级
     */
    private void setDefaultGrade(final CheckEntity entity){
        // When offline, the user gets a toast and the default class is not changed.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams httpParams = new HttpParams();
        // The user id comes from the value loginUser stored; if that call has not yet succeeded,
        // whatever was saved earlier is sent.
        httpParams.put("userId",SharedPreferencesUtil.getString(mContext,"userId"));
        httpParams.put("classId",entity.getId());
        OkGo.<String>post("https://www.eduplatform.example/api/user/student/defaultclass")
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        // checkError is given "请求失败" as its failure message, the same text shown
                        // in onError below.
                        boolean isError = ConnectUtil.checkError(mContext,data,"请求失败");
                        if (isError){
                            return;
                        }

                        CommonResult commonResult = Convert.fromJson(data,CommonResult.class);
                        // Only a parsed result whose status is 200 counts as success; any other
                        // outcome leaves the label and preferences unchanged.
                        if (commonResult != null && commonResult.getStatus() == 200){
                            tv_ClassName.setText(entity.getName());
                            SharedPreferencesUtil.putString(mContext,"DefaultClass",entity.getId());
                            SharedPreferencesUtil.putString(mContext,"MyClassName",entity.getName());
                            // The stored office type becomes "2", so the next initView shows the
                            // grade-change label.
                            SharedPreferencesUtil.putString(mContext,"MyOfficeType","2");
                            // Posts the new name so any EventBus subscriber to ClassNameEvent can
                            // update its display.
                            EventBus.getDefault().post(new ClassNameEvent(entity.getName()));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Transport failures show a short toast; the label and stored values stay
                        // as they were.
                        ToastUtil.showShortToast("请求失败");
                    }
                });

    }
}
