/*
 * Shows a teacher the summary of one homework: the class name, a list of questions, the submission
 * count with its rate, a bar chart of grade counts, and a button to collect the homework. The
 * homework id comes from the host QuestionCommonActivity. initDatas fetches the full homework,
 * refills the shared datas list behind the adapter and stores hwStats here and on the activity,
 * and setDatas turns hwStats into chart bars and the count text. Before switching to another
 * fragment by index, the fragment sets shared values on the activity (refresh, canRemark,
 * position, class name). Collecting posts the id to the server, then reloads the homework.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.SingleBarTwoColorChartView;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.QuestionGeneralAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.entity.HomeWorkFullModel;
import com.mireto.teacher.entity.HwStats;
import com.mireto.teacher.view.CommonPop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuestionGeneralFragment extends Fragment {

    /**
     * Inflated only once and kept, so later onCreateView calls return the same view and initView,
     * with its request and listeners, runs just the first time.
     */
    private View view;
    private Context mContext;
    /**
     * Cast assumes the host is QuestionCommonActivity; any other host throws ClassCastException
     * here.
     */
    private QuestionCommonActivity act;

    //头部
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_title;
    private TextView tv_right;

    private ScrollView scrollview;
    private LinearLayout ll_count;
    private TextView tv_count;

    private ListView lv_questions;
    /**
     * The same list instance is handed to the adapter in initView, and initDatas clears and
     * refills it in place.
     */
    private List<HWQuestionModel> datas = new ArrayList<>();
    private QuestionGeneralAdapter adapter;

    private TextView tv_shou;
    private TextView tv_rank;
    private SingleBarTwoColorChartView singleView;

    /**
     * Null until a load succeeds; setDatas shows placeholder count text while it is null.
     */
    private HwStats hwStats;

    private CommonPop pop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (QuestionCommonActivity) getActivity();
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_question_general, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // singleView is looked up here rather than in initView, so until a load has finished
        // hwStats is null and this first setDatas draws an empty chart with the 0/0 text.
        singleView = view.findViewById(R.id.edu_f_question_singleView);
        setDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, reload only when the activity's refresh flag is set; a successful initDatas
        // clears it. On hide, the shared player is stopped.
        if (!hidden) {
            if (act.isRefresh()) {
                initDatas();
            }
        } else {
            if (null != InstancePlayer.getInstance()) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView() {
        //头部
        ll_headview = view.findViewById(R.id.edu_f_que_gen_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("");
        tv_right.setText("表扬");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        scrollview = view.findViewById(R.id.edu_f_que_geral_scroll);
        ll_count = view.findViewById(R.id.edu_f_que_gen_ll_count);
        tv_count = view.findViewById(R.id.edu_f_que_gen_tv_count);

        lv_questions = view.findViewById(R.id.edu_f_question_listview);
        adapter = new QuestionGeneralAdapter(mContext, datas);
        lv_questions.setAdapter(adapter);

        //按钮
        tv_shou = view.findViewById(R.id.edu_f_question_tv_shou);
        // Stays hidden until the loaded stats decide whether the homework can still be collected.
        tv_shou.setVisibility(View.GONE);

        lv_questions.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, R.color.small_line_bg)));
        lv_questions.setDividerHeight(1);

        tv_rank = view.findViewById(R.id.edu_f_question_tv_rank);

        // Created once; its confirm callback is attached in setClick.
        pop = new CommonPop(act);

        initDatas();
        setClick();
    }

    private void initDatas() {
        //请求连接
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        final String hid = act.getHid();
        String url = "https://edu-service.example/api/homework/get?id=" + hid;
        Log.e("TAG", "initDatas: "+url );
        // The cache key is per homework id, but CacheMode.NO_CACHE sends every call to the
        // network.
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheKey("QuestionGeneralFragment_questionList" + hid)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError handles the error report itself; returning here skips the update and
                // the scroll to top.
                boolean hasError = ConnectUtil.checkError(mContext, json, "请求失败");
                if (hasError) {
                    return;
                }

                HomeWorkFullModel homeWorkFullModel = Convert.fromJson(json, HomeWorkFullModel.class);
                if (homeWorkFullModel != null) {
                    // Clearing the flag stops onHiddenChanged from reloading on the next show.
                    act.setRefresh(false);
                    tv_title.setText(homeWorkFullModel.getMyClassName());
                    List<HWQuestionModel> questionModels = homeWorkFullModel.getQuestionList();
                    hwStats = homeWorkFullModel.getHwStats();
                    // A null question list keeps the previously shown questions.
                    if (questionModels != null) {
                        datas.clear();
                        // Null entries are dropped, so dealContent and the adapter only get real
                        // questions.
                        for (HWQuestionModel questionModel : questionModels) {
                            if (questionModel != null) {
                                datas.add(questionModel);
                            }
                        }
                        //处理题目
                        for (HWQuestionModel questionModel : datas) {
                            // Each question's content is processed with the adapter passed along,
                            // before setDatas hands the list over.
                            SpannerUtil.dealContent(mContext, questionModel, adapter);
                        }
                        adapter.setDatas(datas);
                    }


                    if (hwStats != null) {
                        //保存到activity
                        act.setHwStats(hwStats);

                        //设置数据
                        if (singleView != null) {
                            // Guard needed because singleView is only assigned in
                            // onActivityCreated.
                            setDatas();
                        }

                        //是否已收作业
                        int reviewedCount = hwStats.getReviewedCount();//数据库已批阅数
                        int classStudentCount = hwStats.getClassStudentCount();//班级人数
                        // Example: 38 reviewed of 40 students shows the collect button and blocks
                        // remarking; 40 of 40 hides it and allows remarking.
                        if (reviewedCount < classStudentCount) {
                            tv_shou.setVisibility(View.VISIBLE);
                            act.setCanRemark(false);
                        } else {
                            tv_shou.setVisibility(View.GONE);
                            act.setCanRemark(true);
                        }
                    } else {
                        // Missing stats are treated as not yet collected.
                        tv_shou.setVisibility(View.VISIBLE);
                        act.setCanRemark(false);
                    }
                }
                // Runs for any response that passed checkError, even when parsing gave null.
                scrollview.scrollTo(0, 0);
            }
        });
    }

    /**
     * Builds five bars, S, A, B, C and D, from the grade counts in hwStats, and writes the
     * submission text; with no stats the chart gets an empty list.
     */
    private void setDatas() {
        EmpPositions model = new EmpPositions();
        List<EmpPositions.ObjectBean> emps = new ArrayList<>();

        if (hwStats != null) {
            int committedStudentCount = hwStats.getCommittedStudentCount();
            int classStudentCount = hwStats.getClassStudentCount();
            int committedQaTotalCount = hwStats.getCommittedQaTotalCount();
            //提交率
            float commit = committedStudentCount / (float) classStudentCount * 100;
            //未做
            int undone = committedQaTotalCount - hwStats.getCommittedQaRightCount() - hwStats.getCommittedQaWrongCount();
            int undo = (int) (undone / (float) committedQaTotalCount * 100);

            emps.add(new EmpPositions.ObjectBean("S(正确)", hwStats.getScount(), 0));
            emps.add(new EmpPositions.ObjectBean("A", hwStats.getAcount(), 0));
            emps.add(new EmpPositions.ObjectBean("B", hwStats.getBcount(), 0));
            emps.add(new EmpPositions.ObjectBean("C", hwStats.getCcount(), 0));
            emps.add(new EmpPositions.ObjectBean("D(错误)", hwStats.getDcount(), 0));

            String rate;
            // Zero is special-cased because the ".00" pattern has no integer digit and would
            // format zero as ".00".
            if(commit == 0){
                rate = "0.0";
            }else {
                DecimalFormat format = new DecimalFormat(".00");
                rate = format.format(commit);
            }

            // Example: 12 of 40 at 30.0 gives "12/40(已交30.00%)".
            String count = committedStudentCount + "/" + classStudentCount + "(已交" + rate + "%)";
            tv_count.setText(count);
        } else {
            tv_count.setText("0/0(已提交0.0%)");
        }
        model.setObject(emps);
        singleView.setEmpPositions(model);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        ll_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(2);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(3);
            }
        });

        tv_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title is not passed, so the activity keeps any class name it already
                // holds; RankGeneralFragment reads it for its header.
                if (!TextUtils.isEmpty(tv_title.getText().toString())) {
                    act.setClassName(tv_title.getText().toString());
                }
                act.switchFragment(4);
            }
        });

        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object pos) {
                // Only an Integer position is accepted; it is stored on the activity for the
                // fragment at index 5.
                if (pos instanceof Integer) {
                    int position = Integer.valueOf(pos.toString());
                    act.setPosition(position);
                    act.switchFragment(5);
                }
            }
        });

        tv_shou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setTitle("收作业后，未提交的学生，不能继续答题。确定收取作业？");
                pop.showAtLocation(act.getWindow().getDecorView());
            }
        });
        // The left button of the confirmation popup is the one that starts collecting.
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                String hid = act.getHid();
                if (!TextUtils.isEmpty(hid)) {
                    // An empty homework id sends no request.
                    ReceiveHomeWork(hid);
                }
            }
        });
    }

    private void ReceiveHomeWork(final String hid) {
        //请求连接
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        HttpParams params = new HttpParams();
        params.put("hid", hid);


        // Sends the homework id as a form parameter.
        PostRequest<String> request = OkGo.<String>post("https://edu-service.example/api/homework/collect")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);

        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();

                boolean hasError = ConnectUtil.checkError(mContext, json, "");
                if (hasError) {
                    return;
                }

                CommonResult commonResult = Convert.fromJson(json, CommonResult.class);
                if (commonResult != null) {
                    // Only status 200 changes anything; other statuses pass silently.
                    if (commonResult.getStatus() == 200) {
                        ToastUtil.showShortToast("收作业成功");
                        tv_shou.setVisibility(View.GONE);
                        act.setCanRemark(true);

                        Intent intent = new Intent();
                        intent.putExtra("public", true);
                        // Result code 103 with the "public" extra set to true is returned to
                        // whatever started the activity.
                        act.setResult(103, intent);

                        // Reloads so the stats and the collect button match the server after
                        // collecting.
                        initDatas();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }
}
