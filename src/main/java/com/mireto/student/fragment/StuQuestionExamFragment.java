/*
 * Loads the student's copy of one examination and shows its questions as a flat list. It reloads
 * on every onResume and whenever the fragment becomes visible again. The server's status value
 * sets the header button label, the adapter's mode, and whether the answer screen opens read-only.
 * Both the header button and a question tapped in the adapter go through startAnswer, which
 * launches StuExamAnswerActivity through the host activity.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.activity.StuExamAnswerActivity;
import com.mireto.student.activity.StuExamGeneralActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.adapter.StuESAdapter;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷页：列出一场考试的全部题目，可从头或从某题开始答题；已交卷的只能查看。
 * 由 StuExamGeneralActivity（考试 id 为 eid）或 StuHWGeneralActivity（考试 id 为 hid）承载
 */
public class StuQuestionExamFragment extends Fragment {

    private View view;
    private Context mContext;
    private FragmentActivity act;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right, tv_total;
    private ListView listview;
    private StuESAdapter adapter;
    /**
     * Shared with the adapter from construction; dealData refills it in place.
     */
    private List<StuQueItem> mQuestion = new ArrayList<>();
    /**
     * Kept from the last response so startAnswer can set the read-only flag. It stays 0 until a
     * load succeeds.
     */
    private int status; //0 未保存，1 已保存 ，2 已提交

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_exam_general, container, false);
            // Only the views are set up here; data loading is left to onResume.
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up a new status after returning from the answer screen.
        initDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the data is refreshed; when hidden the shared player is stopped so
        // audio does not keep playing behind another page.
        if (!hidden) {
            initDatas();
        } else if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().stop();
        }
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("试卷");
        tv_right.setText("开始答题");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        TextView tv_content = view.findViewById(R.id.edu_f_stu_gen_content);
        // Only the exam host provides content text. Under StuHWGeneralActivity this field keeps
        // its text from the layout.
        if (act instanceof StuExamGeneralActivity) {
            tv_content.setText(((StuExamGeneralActivity) act).getContent());
        }
        tv_total = view.findViewById(R.id.edu_f_stu_gen_total);
        // 试卷页不显示答题记录
        view.findViewById(R.id.edu_f_stu_gen_grid).setVisibility(View.GONE);
        listview = view.findViewById(R.id.edu_f_stu_gen_list);
        adapter = new StuESAdapter(mContext, mQuestion);
        listview.setAdapter(adapter);
        // Must come after the adapter is created, because setClick registers a callback on the
        // adapter.
        setClick();
    }

    /**
     * Returns the eid or hid of the host, or null for any other host activity.
     */
    private String getExamId() {
        if (act instanceof StuExamGeneralActivity) {
            return ((StuExamGeneralActivity) act).getEid();
        } else if (act instanceof StuHWGeneralActivity) {
            return ((StuHWGeneralActivity) act).getHid();
        }
        return null;
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.exam-service.example/api/tcExamination/getStudentExamination?"
                + "studentId=" + SharedPreferencesUtil.getString(mContext, "userId")
                + "&examinationId=" + getExamId();
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A true result ends the callback, leaving the current list, labels and
                        // status unchanged.
                        boolean result = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (result) {
                            return;
                        }
                        StuExaminationModel model = Convert.fromJson(json, StuExaminationModel.class);
                        if (model == null) {
                            return;
                        }
                        status = model.getStatus();
                        adapter.setStatus(status);
                        // Status 2 shows 查看答卷 and 1 shows 继续答题; 0 or any other value shows 开始答题.
                        tv_right.setText(status == 2 ? "查看答卷" : status == 1 ? "继续答题" : "开始答题");
                        // Without examinationInfo the total text is left as it was.
                        if (model.getExaminationInfo() != null) {
                            tv_total.setText("(总分:" + model.getExaminationInfo().getScore() + ")");
                        }
                        // If the question list is missing, mQuestion is not cleared and the
                        // previous rows remain.
                        if (model.getQuestionList() != null && model.getQuestionList().getList() != null) {
                            dealData(model.getQuestionList().getList());
                        }
                    }
                });
    }

    /**
     * 各大题的小题合成一个列表，下标即传给答题页的 position
     */
    private void dealData(List<StuExaminationItem> info) {
        mQuestion.clear();
        // Big questions holding 3 and 2 items give 5 rows, and the first item of the second group
        // is at position 3.
        for (StuExaminationItem item : info) {
            if (item.getQuestionItems() != null) {
                mQuestion.addAll(item.getQuestionItems());
            }
        }
        for (StuQueItem child : mQuestion) {
            // Each item is passed to SpannerUtil.dealContent together with the adapter before the
            // adapter receives the list.
            SpannerUtil.dealContent(mContext, child, adapter);
        }
        adapter.setDatas(mQuestion);
    }

    private void startAnswer(int position) {
        if (InstancePlayer.getInstance() != null)
            InstancePlayer.getInstance().stop();
        Intent intent = new Intent(mContext, StuExamAnswerActivity.class);
        // The id is sent as eid even when it came from getHid under StuHWGeneralActivity.
        intent.putExtra("eid", getExamId());
        intent.putExtra("position", position);
        // 已交卷的只读
        if (status == 2) {
            // Only status 2 adds this extra; for 0 or 1 the intent carries no status extra at all.
            intent.putExtra("status", 3);
        }
        // Started from the host activity, so the result for request code 0 goes to the activity's
        // onActivityResult, not to this fragment.
        act.startActivityForResult(intent, 0);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // Back always finishes the host with result code 202 and a refresh extra set to
                // true.
                mIntent.putExtra("refresh", true);
                act.setResult(202, mIntent);
                act.finish();
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The adapter reports a tapped question as its Integer position; any other object
                // is ignored.
                if (o instanceof Integer) {
                    startAnswer((Integer) o);
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header button always starts at the first question, whatever the status.
                startAnswer(0);
            }
        });
    }
}
