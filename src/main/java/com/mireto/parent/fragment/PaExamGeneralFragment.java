/*
 * Shows a parent a child's exam result: the score in the header, the exam content from the host
 * activity, the graded questions, and for offline exams a grid of recorded attempts. initDatas
 * fetches the result on each resume and each time the fragment is shown again. It uses the child
 * id stored in shared preferences and the activity's exam id. It passes the records to initRecord
 * and the question groups to dealData, which flattens them and computes the score. Choosing a
 * record stores its id on the activity and fetches again; tapping a question opens
 * ExamPreviewActivity at that position. Hiding the fragment stops the shared InstancePlayer.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.parent.activity.ExamPreviewActivity;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.student.adapter.StuESAdapter;
import com.mireto.student.adapter.StuRecordAdapter;
import com.mireto.student.entity.ExamRecord;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class PaExamGeneralFragment extends Fragment {
    private CustomGridView gridview;
    private LinearLayout ll_headview, ll_record;
    private TextView right;
    private ImageView imv_back;
    private ListView listview;
    private Context mContext;
    private StuESAdapter adapter;
    private View view;
    /**
     * Owned list handed to the question adapter; it is cleared and refilled in place on every
     * load.
     */
    private List<StuQueItem> mQuestion = new ArrayList<>();
    private StuRecordAdapter grid_adpter;
    private ParentCommonActivity act;
    private String recordId;
    /**
     * Last score text shown in the header, also sent to the preview screen; empty when the exam
     * has no questions.
     */
    String score;
    /**
     * Backing list of the record grid, replaced only when a response carries at least one record.
     */
    private List<ExamRecord> records = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a ParentCommonActivity, which supplies the exam id,
        // type, record id and content.
        act = (ParentCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_exam_general, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so data is fresh after returning from the
        // preview activity.
        initDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        } else {
            // Stops the shared InstancePlayer while the fragment is hidden.
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }

    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("考试");
        right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        TextView tv_content = (TextView) view.findViewById(R.id.edu_f_stu_gen_content);
        tv_content.setText(act.getContent());
        ll_record = (LinearLayout) view.findViewById(R.id.edu_f_stu_gen_recorde);
        listview = (ListView) view.findViewById(R.id.edu_f_stu_gen_list);
        adapter = new StuESAdapter(mContext, mQuestion);
        adapter.setStatus(3);
        listview.setAdapter(adapter);
        gridview = (CustomGridView) view.findViewById(R.id.edu_f_stu_gen_grid);
        grid_adpter = new StuRecordAdapter(mContext, records);
        gridview.setAdapter(grid_adpter);
        setClick();
    }

    private void initDatas() {
        // Without a network only a toast is shown and the lists keep their last contents.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String eid = act.getEid();
        // Kept in a field so a later question tap sends the record id that this load used.
        recordId = act.getRecordId();
        String url = "https://api.edu-service.example/api/tcExamination/getStudentExamination?studentId=" + SharedPreferencesUtil.getString(mContext, "ChildId") + "&examinationId=" + eid;
        // Only offline exams select an attempt, by appending the current record id as the index
        // parameter.
        if (TextUtils.equals(act.getType(), "exam_offline")) {//考试
            url = url + "&index=" + recordId;
        }
        GetRequest request = OkGo.get(url).cacheKey("StuExamGeneralFragment_" + url).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError reports a failure, nothing on screen is changed.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                // Any exception while parsing or reading the model, such as a null question list
                // wrapper, is printed and ends the update.
                try {
                    StuExaminationModel stuExaminationModel = Convert.fromJson(json, StuExaminationModel.class);
                    List<StuExaminationItem> info = stuExaminationModel.getQuestionList().getList();
                    List<ExamRecord> recos = stuExaminationModel.getStu_exam_record();
                    // Records are applied before the question check, so the record grid updates
                    // even when there are no questions.
                    initRecord(recos);
                    // With no questions the list and the score text are cleared rather than left
                    // over from an earlier load.
                    if (info == null || info.isEmpty()) {
                        mQuestion.clear();
                        adapter.setDatas(mQuestion);
                        score = "";
                        right.setText(score);
                        return;
                    }
                    mQuestion.clear();
                    dealData(info, stuExaminationModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRecord(List<ExamRecord> recos) {
        // The record row and grid appear only for the offline exam type and are hidden for any
        // other type.
        if (TextUtils.equals(act.getType(), "exam_offline")) {//考试
            ll_record.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.VISIBLE);
            // A null or empty record list leaves the previous grid contents in place.
            if (recos == null || recos.isEmpty()) {
                return;
            }
            records.clear();
            records.addAll(recos);
            grid_adpter.setDatas(records);
            // Highlights the record whose id equals the activity's current record id; with
            // duplicate ids the last match wins, and with no match the highlight stays as it was.
            for (int i = 0; i < recos.size(); i++) {
                if (TextUtils.equals(act.getRecordId(), recos.get(i).getId())) {
                    grid_adpter.setIndex(i);
                }
            }
        } else {
            ll_record.setVisibility(View.GONE);
            gridview.setVisibility(View.GONE);
        }

    }

    /**
     * Flattens the question groups into one list and sums the points. Only status 3 adds to the
     * right score: items worth 5, 5 and 10, with the 5 and the 10 at status 3, give "得分:15/20".
     * A handed-in or recorded sheet (status 2) shows its total instead: an offline exam has only
     * the total the teacher recorded.
     */
    private void dealData(List<StuExaminationItem> info, StuExaminationModel model) {
        mQuestion.clear();
        for (StuExaminationItem item : info) {
            // A null item list makes addAll throw; the catch in onSuccess then stops the update
            // with mQuestion partly filled.
            List<StuQueItem> list = item.getQuestionItems();
            mQuestion.addAll(list);
        }
        int total_score = 0;
        int right_score = 0;
        for (StuQueItem child : mQuestion
                ) {
            // Each question goes through SpannerUtil.dealContent with the adapter before the list
            // is shown.
            SpannerUtil.dealContent(mContext, child, adapter);
            total_score += child.getExam_ques_points();
            if (child.getAnswerStatus() == 3) {
                right_score += child.getExam_ques_points();
            }
        }
        if (model.getStatus() == 2) {
            right_score = (int) model.getTotal_points();
        }
        adapter.setDatas(mQuestion);

        score = "得分:" + right_score + "/" + total_score;
        right.setText(score);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only Integer payloads, read as the tapped question's position, open the preview.
                if (o instanceof Integer) {
                    int position = Integer.valueOf(o.toString());
                    Intent intent = new Intent();
                    intent.setClass(mContext, ExamPreviewActivity.class);
                    intent.putExtra("eid", act.getEid());
                    intent.putExtra("position", position);
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("type", act.getType());
                    intent.putExtra("status", 3);
                    // The preview receives the same record id and score text that this fragment
                    // last loaded.
                    intent.putExtra("score", score);
                    act.startActivity(intent);
                }
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is refreshed, scrolled to the top and playback stopped before the new
                // record is fetched.
                adapter.notifyDataSetChanged();
                listview.setSelection(0);
                if (InstancePlayer.getInstance() != null) {
                    InstancePlayer.getInstance().stop();
                }
                ExamRecord record = records.get(position);
                // A record without an id only moves the highlight. Otherwise the activity's record
                // id is updated first, because initDatas reads it back from there.
                if (record != null && !TextUtils.isEmpty(record.getId())) {
                    act.setRecordId(records.get(position).getId());
                    initDatas();
                }

                // The highlight is set at once, before the new data arrives, and initRecord sets
                // it again for the matching record when the response comes in.
                grid_adpter.setIndex(position);
            }
        });
    }
}
