/*
 * Loads every student record for the host's exam id, shows one editable score row per student, and
 * submits each score in a separate POST request. ranks keeps the raw server records and datas the
 * adapter rows. Both are built in the same order, so index i pairs a student row with the record
 * id that the commit request needs. During a submit, committed counts the callbacks that have
 * finished and failed records whether any request failed. onCommitted reports only after every
 * request has answered, and it moves the host to fragment 1 only when none of them failed.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.adapter.ExamInputAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.examModel.ExamStudentRank;

import java.util.ArrayList;
import java.util.List;

/**
 * 线下考试录入成绩：每个学生一行填写总分，提交后进入成绩排名
 */
public class ExamResultInputFragment extends Fragment {

    private View view;
    private Context mContext;
    /**
     * The host supplies the exam id through getEid() and receives the switch to fragment 1 after a
     * fully successful submit.
     */
    private ExamDetailCommonActivity act;
    private TextView tv_placeholder;
    private ExamInputAdapter adapter;
    /**
     * The adapter's rows, kept index-aligned with ranks.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    /**
     * The raw server records; commitScores reads ranks.get(i).getId() as the studentExamId for row
     * i.
     */
    private List<ExamStudentRank> ranks = new ArrayList<>();
    /**
     * The number of commit callbacks, success or error, received in the current submit round.
     */
    private int committed;
    /**
     * Once set to true it stays true for the rest of the round, so a single failing request marks
     * the whole submit as failed.
     */
    private boolean failed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamDetailCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        TextView tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("录入成绩");
        tv_right.setText("提交");
        ImageView imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_placeholder = view.findViewById(R.id.tea_f_list_placeholder);
        ListView listView = view.findViewById(R.id.tea_f_list_listview);
        adapter = new ExamInputAdapter(mContext, datas);
        listView.setAdapter(adapter);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole activity instead of switching fragments.
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitScores();
            }
        });
        initDatas();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.school-api.example/api/tcExamination/getAllStudentsExamByEid?examId=" + act.getEid();
        OkGo.<PageModel<List<ExamStudentRank>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<ExamStudentRank>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<ExamStudentRank>>> response) {
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error) {
                    return;
                }
                List<ExamStudentRank> info = response.body().getList();
                // Both lists are cleared together so that their indices stay paired.
                ranks.clear();
                datas.clear();
                if (info != null) {
                    ranks.addAll(info);
                    for (ExamStudentRank rank : info) {
                        // A record without a user still produces a row with an empty id and name,
                        // which keeps datas the same length as ranks.
                        String name = rank.getUser() != null ? rank.getUser().getName() : "";
                        String id = rank.getUser() != null ? rank.getUser().getId() : "";
                        CheckEntity entity = new CheckEntity(id, name);
                        // Each row starts with the total already stored on the server.
                        entity.setScore(rank.getTotalPoints());
                        datas.add(entity);
                    }
                }
                tv_placeholder.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.setDatas(datas);
            }
        });
    }

    /**
     * 逐个学生提交总分（未填写的记为0分，即缺考）
     */
    private void commitScores() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // An empty list sends nothing; otherwise onCommitted would never be called and no result
        // would be shown.
        if (datas.isEmpty()) {
            return;
        }
        // Resetting before the requests go out lets a repeated submit start a fresh count.
        committed = 0;
        failed = false;
        for (int i = 0; i < datas.size(); i++) {
            // The score comes from the adapter's item i, and the record id comes from ranks at the
            // same index.
            CheckEntity entity = (CheckEntity) adapter.getItem(i);
            HttpParams params = new HttpParams();
            params.put("examId", act.getEid());
            params.put("studentId", entity.getId());
            params.put("studentExamId", ranks.get(i).getId());
            // The score is sent as whole-number text through an (int) cast.
            params.put("totalPoints", String.valueOf((int) entity.getScore()));
            // The requests run independently and may finish in any order; each one ends in exactly
            // one call to onCommitted.
            OkGo.<String>post("https://www.edu-platform.example/api/tcExamination/commitExam").cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    // An error reported by the server marks the round as failed but still counts
                    // the request as finished.
                    if (ConnectUtil.checkError(mContext, response.body(), false)) {
                        failed = true;
                    }
                    onCommitted();
                }

                @Override
                public void onError(Response<String> response) {
                    // A failed request is counted too, so the counter can still reach
                    // datas.size().
                    super.onError(response);
                    failed = true;
                    onCommitted();
                }
            });
        }
    }

    private void onCommitted() {
        // The callback that brings the count up to datas.size() decides the outcome; for 30
        // students, the 30th callback to finish reports the result.
        committed++;
        if (committed < datas.size()) {
            return;
        }
        if (failed) {
            // The screen stays open so the teacher can submit again, and a retry sends every score
            // again, including the ones that were accepted.
            ToastUtil.showShortToast("部分成绩提交失败，请重试");
        } else {
            ToastUtil.showShortToast("成绩录入成功");
            act.switchFragment(1);
        }
    }
}
