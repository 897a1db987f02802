/*
 * Student class picker: it loads the grades and their classes for the school held by
 * ProcessActivity, lets the user check one class, and posts that class as the student's default
 * class. A load runs when the view is first built, on pull-to-refresh, and when the fragment is
 * shown again with a different school id. The selection callback clears and then sets the check
 * flags on the shared datas list, which the adapter also renders. A successful submit stores the
 * class in shared preferences, opens the student home screen and closes the host.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.adapter.StuNjAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ProcessActivity 第 4 步：学生选择年级班级（单选），提交后设为默认班级并进入学生首页
 */
public class StuNJClassFragment extends Fragment {

    private View view;
    /**
     * The host is cast to ProcessActivity in onAttach; it supplies the school id, the trial-school
     * flag, the isSet flag and step switching.
     */
    private ProcessActivity act;
    private Context mContext;
    private ImageView imv_back;
    private TextView tv_submit;
    private SmartRefreshLayout refresh;
    private StuNjAdapter adapter;
    /**
     * Grades with their class lists; the adapter is given this same list instance, and each load
     * changes it in place.
     */
    private List<TestNjClass> datas = new ArrayList<>();
    /**
     * School id of the last load that reached the network; it is compared with the activity's
     * current id to decide whether to reload.
     */
    private String schoolId;
    private TestNjClass checkClass;
    /**
     * The checked class; submit refuses to go on while this is null.
     */
    private TestNjChild checkChild;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // TextUtils.equals treats two nulls as equal, so showing the fragment again while no
        // school is set in either place does not reload.
        if (!hidden) {
            // 学校变了才重新加载
            if (!TextUtils.equals(schoolId, act.getSchoolId())) {
                initDatas();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_tea_nj_class, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_school_search_header);
        TextView tv_headview_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_headview_title.setText("年级班级");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used, because the whole list comes back in one request without
        // paging.
        refresh.setEnableLoadmore(false);
        RecyclerView rv_teach = view.findViewById(R.id.edu_f_teach_list);
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new StuNjAdapter(mContext, datas);
        rv_teach.setAdapter(adapter);
        tv_submit = view.findViewById(R.id.edu_f_nj_sure);
        initDatas();
        setClick();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // When the network is off the method returns before this line, so the old id stays and the
        // next show retries the load; otherwise the id is recorded even if the request later
        // fails.
        schoolId = act.getSchoolId();
        String path;
        // 体验学校不带 schoolId
        if (act.isTest()) {
            path = "https://www.school-app.example/api/user/boxue/classes?withClass=y";
        } else {
            path = "https://www.school-app.example/api/user/boxue/classes?schoolId=" + schoolId + "&withClass=y";
        }
        // The adapter stays in its loading state until the success or the error callback clears
        // it.
        adapter.setShowLoading(true);
        OkGo.<String>get(path)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        adapter.setShowLoading(false);
                        // When checkError reports an error, the callback returns, and the old list
                        // and selection stay as they were.
                        if (ConnectUtil.checkError(mContext, body, false)) {
                            return;
                        }
                        // jsonToList returns an empty list for a blank or malformed body, so a bad
                        // body empties the list instead of throwing.
                        List<TestNjClass> list = Convert.jsonToList(body, TestNjClass[].class);
                        datas.clear();
                        datas.addAll(list);
                        // The old selection points at objects from the previous list, so it is
                        // dropped; otherwise submit could post a class that is no longer shown.
                        checkClass = null;
                        checkChild = null;
                        adapter.setDatas(datas);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        adapter.setShowLoading(false);
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to step 2 or step 3, depending on the activity's isSet flag.
                if (act.isSet()) {
                    act.switchFragment(2);
                } else {
                    act.switchFragment(3);
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The refresh indicator closes after a fixed one-second delay, whenever the
                // request actually finishes.
                refreshlayout.finishRefresh(1000);
            }
        });
        // 单选：选中一个班级时取消其他班级，所在年级一并标记
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only class entries count as a selection; any other object sent through the
                // callback is ignored.
                if (o instanceof TestNjChild) {
                    for (TestNjClass njClass : datas) {
                        njClass.setCheck(false);
                        for (TestNjChild child : njClass.getClasslist()) {
                            // Matching is by identity, so the callback must pass an element of
                            // datas itself and not an equal copy. Example: picking class B in
                            // grade 2 clears every grade, leaves only B checked, records grade 2
                            // as checkClass and then marks grade 2 checked.
                            if (child == o) {
                                checkClass = njClass;
                            }
                            child.setCheck(child == o);
                        }
                    }
                    checkChild = (TestNjChild) o;
                    if (checkClass != null) {
                        checkClass.setCheck(true);
                    }
                    // The whole list is refreshed because the previous selection may sit in any
                    // grade.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkChild == null) {
                    ToastUtil.showShortToast("请选择班级");
                    return;
                }
                setDefaultClass(checkChild);
            }
        });
    }

    /**
     * 设为学生的默认班级，成功后进入学生首页
     */
    private void setDefaultClass(final TestNjChild entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext, true);
        String url = "https://www.school-app.example/api/user/student/defaultclass";
        HttpParams params = new HttpParams();
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("classId", entity.getId());
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        EloadingDialog.cancle();
                        String body = response.body();
                        if (ConnectUtil.checkError(mContext, body, "请求失败")) {
                            return;
                        }
                        CommonResult result = Convert.fromJson(body, CommonResult.class);
                        // Only status 200 counts as success; another status, or a null from
                        // Convert.fromJson, closes the dialog and does nothing more.
                        if (result != null && result.getStatus() == 200) {
                            String className = entity.getName();
                            // Every preference is written before the home screen starts and the
                            // host finishes; the oid becomes a string by concatenation with an
                            // empty string.
                            SharedPreferencesUtil.putString(mContext, "DefaultClass", entity.getId());
                            SharedPreferencesUtil.putString(mContext, "DefaultClassName", entity.getName());
                            SharedPreferencesUtil.putString(mContext, "DefaultClassOid", entity.getOid() + "");
                            SharedPreferencesUtil.putString(mContext, "MyClassName", className);
                            SharedPreferencesUtil.putString(mContext, "MyOfficeType", "2");
                            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                            startActivity(new Intent(mContext, StudentMainActivity.class));
                            // Finishing the host takes the setup flow off the back stack, so
                            // pressing back on the home screen does not return here.
                            act.finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        EloadingDialog.cancle();
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }
}
