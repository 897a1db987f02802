/*
 * Shows the statistics of one exam: three headline counts, a chart of absent versus submitted
 * students with an average score, and bars for the 90, 80 and 60 score ranges. The first
 * onCreateView inflates the layout and starts an asynchronous request for the exam id supplied by
 * the host activity. onActivityCreated looks up both chart views and draws them with placeholder
 * data. When the response arrives, it is stored in examStats and getChatData redraws both charts
 * from it. Clicks hand navigation back to the host through setFlag and switchFragment.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.model.JerryChartInfo;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MDStatisticsJerryChatView;
import com.mireto.common.view.SingleVerticalView;
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.examModel.ExamStats;

import java.util.ArrayList;
import java.util.List;

public class ExamCompleteFragment extends Fragment {
    private View view;
    private Context mContext;
    private ExamDetailCommonActivity act;
    private TextView tv_fst, tv_scd, tv_thd, tv_more;
    private MDStatisticsJerryChatView ChartView;//考试统计图
    private SingleVerticalView SingleView;//考试百分比柱状图
    /**
     * Stays null until a response parses successfully; getChatData picks real or placeholder
     * values depending on it.
     */
    private ExamStats examStats;

    private ImageView imv_back;

    private LinearLayout ll_distribution;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ExamDetailCommonActivity, since its getEid supplies the exam id and
        // its setFlag and switchFragment drive navigation.
        act = (ExamDetailCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_complete, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart views are assigned here, not in initView, and getChatData needs them non-null.
        // This first call draws placeholders unless the response has already been stored.
        ChartView = view.findViewById(R.id.mdstatisticsjerrychatview);
        SingleView = view.findViewById(R.id.edu_f_exam_com_singleView);
        getChatData();
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_exam_complete_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("考试详情");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_fst = view.findViewById(R.id.edu_f_exam_com_fst);
        tv_scd = view.findViewById(R.id.edu_f_exam_com_scd);
        tv_thd = view.findViewById(R.id.edu_f_exam_com_thd);
        tv_more = view.findViewById(R.id.edu_f_exam_com_more);
        ll_distribution = view.findViewById(R.id.edu_f_exam_com_distribution);
        setClick();
        initData();
    }

    private void initData() {
        // With no network, only a toast is shown and examStats stays null, so the charts keep
        // their placeholder values.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.school-api.example/api/tcExamination/getExamStats?examId="+ act.getEid() +"&order=1&rev=0";
        // The request skips the cache, so the counts are fetched fresh each time the layout is
        // first built.
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError returns true for a failed response, and then nothing on screen is
                // updated.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败" );
                if (error) {
                    return;
                }
                try {
                    // A parse failure is caught below and printed, which leaves the previous
                    // examStats and texts in place.
                    ExamStats info = Convert.fromJson(json, ExamStats.class);
                    if (info != null) {
                        examStats = info;
                        // The empty-string prefix turns each count into a String, so setText gets
                        // text rather than a number.
                        tv_fst.setText("" + info.getCommittedQaWrongCount());
                        tv_scd.setText("" + info.getSumMaxWrongCountOfQuestion());
                        tv_thd.setText("" + info.getSumUnAnswerStudent());
                        // Redrawing from the callback relies on ChartView and SingleView having
                        // already been assigned in onActivityCreated.
                        getChatData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds two chart entries and three range bars, from examStats when it is present and from
     * fixed defaults otherwise, then hands them to the two views.
     */
    private void getChatData() {
        List<JerryChartInfo> datas = new ArrayList<JerryChartInfo>();
        if (examStats != null) {
            datas.add(new JerryChartInfo(Color.parseColor("#fa8e4e"), examStats.getUncommittedStudentCount(),
                    Color.parseColor("#666666"), false, "缺考"));
            datas.add(new JerryChartInfo(Color.parseColor("#00CC99"), examStats.getCommittedStudentCount(),
                    Color.parseColor("#666666"), true, "交卷"));
            ChartView.setExtra(examStats.getAvgTotalPoints(), examStats.getClassStudentCount());
        } else {
            // Placeholder values are 10 absent and 0 submitted, and setExtra receives an average
            // of 0.0 and a class size of 0.
            datas.add(new JerryChartInfo(Color.parseColor("#fa8e4e"), (float) 10, Color.parseColor("#666666"), false,
                    "缺考"));
            datas.add(new JerryChartInfo(Color.parseColor("#00CC99"), (float) 0, Color.parseColor("#666666"), true,
                    "交卷"));
            ChartView.setExtra(0.0F, 0);
        }
        ChartView.setData(datas);

        // 分数范围
        EmpPositions empPositions = new EmpPositions();
        List<EmpPositions.ObjectBean> data = new ArrayList<>();
        if (examStats != null) {
            data.add(new EmpPositions.ObjectBean("优秀人数(90分以上)", examStats.getRange90(), 0));
            data.add(new EmpPositions.ObjectBean("良好人数(80分以上)", examStats.getRange80(), 0));
            data.add(new EmpPositions.ObjectBean("及格人数(60分以上)", examStats.getRange60(), 0));
        } else {
            data.add(new EmpPositions.ObjectBean("优秀人数(90分以上)", 0, 0));
            data.add(new EmpPositions.ObjectBean("良好人数(80分以上)", 0, 0));
            data.add(new EmpPositions.ObjectBean("及格人数(60分以上)", 0, 0));
        }
        empPositions.setObject(data);
        SingleView.setEmpPositions(empPositions);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" text hands over to the host's fragment 3 without changing the flag.
                act.switchFragment(3);
            }
        });
        ll_distribution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 1 makes the back handling in ExamDetailFragment call switchFragment(4)
                // instead of finishing the activity. The flag is set before the switch.
                act.setFlag(1);
                act.switchFragment(1);
            }
        });
    }

}
