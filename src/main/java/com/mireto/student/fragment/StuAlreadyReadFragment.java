/*
 * Shows a student's marked homework. On first view creation it requests the student's answers,
 * using the host activity's homework id and the stored user id, then fills a question list and
 * draws a five-bar grade chart. The list adapter and the fragment share the datas list, so each
 * response updates it in place before the adapter is told to refresh. The chart view is looked up
 * only in onActivityCreated, where it first gets an empty chart; the response later redraws it
 * with real counts. The homework status from the response is kept in status and passed on when a
 * question is opened.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.SingleBarTwoColorChartView;
import com.mireto.student.activity.QuestionPaperActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.teacher.adapter.StudentASAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 学生已阅页面
 */
public class StuAlreadyReadFragment extends Fragment {
    private View view;
    private Context mContext;
    private StuHWGeneralActivity act;
    /**
     * This is the same list instance handed to StudentASAdapter in initView. It is cleared and
     * refilled rather than replaced, so the adapter keeps pointing at it.
     */
    private List<QuestionModel> datas = new ArrayList<>();//试题数据
    private StudentASAdapter adapter;
    private ListView listview;
    private SingleBarTwoColorChartView statisView;//统计
    /**
     * Set from each successful response and forwarded as the "status" extra to
     * QuestionPaperActivity; it keeps the int default of 0 until a response arrives.
     */
    public int status;//作业状态

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be StuHWGeneralActivity, which supplies the homework id
        // for both the request and the click intent.
        act = (StuHWGeneralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so when the fragment's view is
        // recreated the layout, adapter and request are not set up a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_already_read, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        statisView = view.findViewById(R.id.edu_f_stu_read_statis);
        // Passing null builds an empty bar list, so the chart starts blank until the answer data
        // arrives.
        setDatas(null);
    }

    private void initView() {
        listview = view.findViewById(R.id.edu_f_stu_read_list);
        adapter = new StudentASAdapter(mContext, datas);
        listview.setAdapter(adapter);
        // The request starts only after the adapter is attached, because its callback writes into
        // datas and refreshes that adapter.
        initDatas();
        setClick();
    }

    private void initDatas() {
        // Without a network the user gets a toast and nothing is requested, leaving the list empty
        // and the chart blank.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String hid = act.getHid();
        String url = "https://www.eduserver.example/api/homework/getStudentHomework?hid=" + hid + "&sid="
                + SharedPreferencesUtil.getString(mContext, "userId");
        // The cache key joins a fixed prefix with the user id, so entries for different students
        // on the same device stay apart.
        OkGo.<String>get(url).cacheKey("StuAlreadyReadFragment" + "student" +
                SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) return;
                        StudentAnswerInfo info = Convert.fromJson(json, StudentAnswerInfo.class);
                        status = info.getStatus();
                        List<QuestionModel> list = info.getQaListPage().getList();
                        // Questions are replaced only when the response holds at least one. An
                        // empty or missing list leaves the previous questions on screen, while the
                        // chart below is still updated.
                        if (list != null && list.size() > 0) {
                            datas.clear();
                            datas.addAll(list);
                            for (QuestionModel child : datas) {
                                // Each question goes through SpannerUtil.dealContent with the
                                // adapter before the adapter receives the list.
                                SpannerUtil.dealContent(mContext, child, adapter);
                            }
                            adapter.setDatas(datas);
                        }
                        setDatas(info);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // A cached response takes the same parsing and display path as a fresh
                        // one.
                        onSuccess(response);
                    }
                });
    }

    private void setDatas(StudentAnswerInfo info) {
        EmpPositions empPositions = new EmpPositions();
        List<EmpPositions.ObjectBean> data = new ArrayList<>();
        if (info != null) {
            // Bars are added in the fixed order S, A, B, C, D, each with its count from the
            // response. For example, counts 3, 2, 0, 1, 4 give five bars of those heights; the
            // third argument is always 0 here.
            data.add(new EmpPositions.ObjectBean("S(正确)", info.getScount(), 0));
            data.add(new EmpPositions.ObjectBean("A", info.getAcount(), 0));
            data.add(new EmpPositions.ObjectBean("B", info.getBcount(), 0));
            data.add(new EmpPositions.ObjectBean("C", info.getCcount(), 0));
            data.add(new EmpPositions.ObjectBean("D(错误)", info.getDcount(), 0));
        }
        empPositions.setObject(data);
        statisView.setEmpPositions(empPositions);
    }

    private void setClick() {
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // The adapter reports a tapped row as an Integer position; any other object type
                // is ignored.
                if (object instanceof Integer) {
                    // Audio playing through the shared player is stopped before the question
                    // screen opens.
                    if (InstancePlayer.getInstance() != null) {
                        InstancePlayer.getInstance().stop();
                    }
                    int position = Integer.valueOf(object.toString());
                    Intent intent = new Intent();
                    intent.setClass(mContext, QuestionPaperActivity.class);
                    intent.putExtra("hid", act.getHid());
                    intent.putExtra("position", position);
                    intent.putExtra("status", status);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
