/*
 * Shows one student's results for one homework: a list of answered questions and a bar chart of
 * how many answers fell in each grade, S, A, B, C and D. `initDatas` fetches the record with the
 * host's `hid` and `sid`. It runs from `initView`, on every resume and whenever the fragment is
 * shown again. The parsed `StudentAnswerInfo` is kept in `info`. Its question list refills `datas`
 * for `StudentASAdapter`, and `setDatas` turns its counts into chart entries. The chart view is
 * looked up only in `onActivityCreated`, so a reply can arrive before it exists.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.SingleBarTwoColorChartView;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.StudentASAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题情况页
 */
public class StudentAnswerSituationFragment extends Fragment {
    /**
     * The host activity. It supplies the student name, `hid` and `sid`, and takes
     * `switchFragment`. The cast in `onAttach` requires a `QuestionCommonActivity`.
     */
    private QuestionCommonActivity act;
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_title;
    private ListView listview;
    private Context mContext;
    private StudentASAdapter adapter;
    /**
     * This list is shared with the adapter. It is cleared and refilled in place, never replaced.
     */
    private List<QuestionModel> datas = new ArrayList<>();
    private TextView tv_Name;
    /**
     * Holds the latest parsed reply. It is null until the first success, and the chart reads it
     * then.
     */
    private StudentAnswerInfo info;
    /**
     * Null until `onActivityCreated`, which is why the success path checks it before drawing.
     */
    private SingleBarTwoColorChartView statisView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (QuestionCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so `initView` and its first request run only once
        // per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_student_answer_situation, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display `initDatas` runs from both `initView` and here, so two requests are
        // sent.
        initDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads the data. Hiding it stops the shared
        // `InstancePlayer`, if there is one.
        if (!hidden) {
            initDatas();
        } else {
            if (InstancePlayer.getInstance() != null) InstancePlayer.getInstance().stop();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        statisView = (SingleBarTwoColorChartView) view.findViewById(R.id.edu_f_stu_answer_statis);
        // At this point `info` is usually still null, so the chart first gets an empty entry list.
        // The success callback later redraws it.
        setDatas();
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_answer_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("学生姓名");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        listview = (ListView) view.findViewById(R.id.edu_f_stu_answer_listview);

        adapter = new StudentASAdapter(mContext, datas);
        listview.setAdapter(adapter);
        tv_Name = (TextView) view.findViewById(R.id.edu_f_stu_answer_Name);
        initDatas();
        setClick();

    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The title and label come from the host before the id check, so they update even when no
        // request follows.
        tv_title.setText(act.getsName());
        tv_Name.setText(act.getsName() + " 学生作业统计");

        String hid = act.getHid();
        String sid = act.getSid();
        // If either id is empty, no request is made, and the list and chart keep their previous
        // content.
        if (TextUtils.isEmpty(hid) | TextUtils.isEmpty(sid)) {
            return;
        }
        String url = "https://www.edu-app.example/api/homework/getStudentHomework?hid=" + hid + "&sid=" + sid;
        // With `NO_CACHE` the reply comes from the network. `onCacheSuccess` still routes any
        // cached reply through the same parsing as `onSuccess`.
        OkGo.<String>get(url)//
                .cacheKey("StudentAnswerSituationFragment_" + "student" + sid)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        boolean isError = ConnectUtil.checkError(mContext, data, "请求失败");
                        if (isError) {
                            return;
                        } else {
                            // Parsing and the list lookup happen before `datas.clear()`. If either
                            // throws, the old rows stay and only the failure toast appears.
                            try {
                                info = Convert.fromJson(data, StudentAnswerInfo.class);
                                List<QuestionModel> list = info.getQaListPage().getList();
                                datas.clear();
                                datas.addAll(list);
                                for (QuestionModel item : datas) {
                                    SpannerUtil.dealContent(mContext, item, adapter);
                                }
                                adapter.setDatas(datas);
                                // The chart is drawn only once `onActivityCreated` has found its
                                // view. Until then, `onActivityCreated` draws it from `info`
                                // itself.
                                if (statisView != null) {
                                    setDatas();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShortToast("请求失败");
                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        onSuccess(response);
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow hands control to the host's fragment 5.
                act.switchFragment(5);
            }
        });
    }

    /**
     * Builds five chart entries in a fixed order: S, A, B, C, D. Each has a count from `info` and
     * 0 as its third argument. Example: counts S=4, A=2, B=0, C=1, D=3 give entries 4, 2, 0, 1, 3
     * in that order. With `info` null the list stays empty and the chart gets no entries.
     */
    private void setDatas() {
        EmpPositions mEmpPositions = new EmpPositions();
        List<EmpPositions.ObjectBean> mObject = new ArrayList<>();
        if (info != null) {
            mObject.add(new EmpPositions.ObjectBean("S(正确)", info.getScount(), 0));
            mObject.add(new EmpPositions.ObjectBean("A", info.getAcount(), 0));
            mObject.add(new EmpPositions.ObjectBean("B", info.getBcount(), 0));
            mObject.add(new EmpPositions.ObjectBean("C", info.getCcount(), 0));
            mObject.add(new EmpPositions.ObjectBean("D(错误)", info.getDcount(), 0));
        }
        mEmpPositions.setObject(mObject);
        // `statisView` must be non-null here. Both callers ensure it: `onActivityCreated` after
        // its lookup, and the success path through its null check.
        statisView.setEmpPositions(mEmpPositions);
    }
}
