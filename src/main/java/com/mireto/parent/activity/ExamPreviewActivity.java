/*
 * Shows a child's exam questions one per page in a ViewPager, read-only, starting at the passed
 * question index. onCreate reads the intent extras. initView then builds the pager, its adapter
 * and the click handlers, and getData fetches the exam. The fetched question groups are flattened
 * into list and handed to the adapter. setCount keeps the "n/total" counter and the previous/next
 * arrows in step with the current page. Turning a page stops the shared InstancePlayer, and
 * leaving the screen releases it.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.student.adapter.ExamAnsPagerAdapter;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试题目预览（家长查看孩子的考试答卷，只读）。
 * extras：eid、position、recordId（线下考试的某次记录）、type（exam_online/exam_offline）、status、score
 */
public class ExamPreviewActivity extends BaseActivity {

    private ViewPager viewPager;
    private ExamAnsPagerAdapter reAdapter;
    private List<StuQueItem> list = new ArrayList<>();
    private TextView tv_last, tv_count, tv_next;
    private String eid, recordId, type;
    private int position, status;
    private SharePop sharePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_act_exam_answer);
        eid = getIntent().getStringExtra("eid");
        recordId = getIntent().getStringExtra("recordId");
        type = getIntent().getStringExtra("type");
        position = getIntent().getIntExtra("position", 0);
        // The status defaults to 3 when the extra is absent; it is only handed to the adapter once
        // data arrives.
        status = getIntent().getIntExtra("status", 3);
        // The score is read as a raw Object so an int, double or String extra all work; for
        // example an int 95 becomes "95", and a missing extra leaves the header's right text
        // empty.
        Object score = getIntent().getExtras() != null ? getIntent().getExtras().get("score") : null;
        initView(score == null ? "" : String.valueOf(score));
        // getData runs after initView because its callback uses reAdapter, viewPager and tv_count,
        // which initView creates.
        getData();
    }

    private void initView(String score) {
        viewPager = (ViewPager) findViewById(R.id.edu_f_stu_viewpager);
        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        TextView tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("题目");
        tv_right.setText(score);
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_last = (TextView) findViewById(R.id.edu_f_stu_last_question);
        tv_count = (TextView) findViewById(R.id.edu_f_stu_question_count);
        tv_next = (TextView) findViewById(R.id.edu_f_stu_next_question);

        // The adapter gets eid, type and recordId before any data, so each page can use them when
        // it is bound.
        reAdapter = new ExamAnsPagerAdapter(this);
        reAdapter.setEid(eid);
        reAdapter.setType(type);
        reAdapter.setRecordId(recordId);
        viewPager.setAdapter(reAdapter);
        // One SharePop is created per screen and reused for every share, retargeted each time.
        sharePop = new SharePop(this);

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps an out-of-range index, so going past the last page has no
                // effect; the arrows are also hidden at the ends by setCount.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The shared player is stopped on every page change, so playback from one question
                // does not carry over to the next.
                if (InstancePlayer.getInstance() != null)
                    InstancePlayer.getInstance().stop();
                setCount();
            }
        });
        reAdapter.setShareCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only a StuQueItem opens the share popup; any other object passed back by the
                // adapter is ignored.
                if (o instanceof StuQueItem) {
                    StuQueItem model = (StuQueItem) o;
                    ShareEntity entity = new ShareEntity();
                    entity.setQuestionId(model.getQuestion_id());
                    entity.setQuestionType(model.getType());
                    entity.setTitle(model.getQuestion_content());
                    entity.setAttType("question");
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(viewPager);
                }
            }
        });
    }

    private void getData() {
        // Without a network only a toast appears; the pager stays empty and setCount is never
        // called.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The student id is read from the shared preference "ChildId" at request time, not passed
        // in the intent.
        String url = "https://api.edu-service.example/api/tcExamination/getStudentExamination?studentId="
                + SharedPreferencesUtil.getString(mContext, "ChildId") + "&examinationId=" + eid;
        // The index parameter is added only for exam_offline; TextUtils.equals returns false for a
        // null type, so a missing type is requested like an online exam.
        if (TextUtils.equals(type, "exam_offline")) {
            url = url + "&index=" + recordId;
        }
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                // When checkError reports an error, the response is dropped and the screen keeps
                // its previous state.
                if (error) {
                    return;
                }
                StuExaminationModel model = Convert.fromJson(json, StuExaminationModel.class);
                // A null model, question list or inner list at any level ends silently, with no
                // toast.
                if (model == null || model.getQuestionList() == null || model.getQuestionList().getList() == null) {
                    return;
                }
                // 与答卷列表同样的顺序，position 才对得上
                list.clear();
                // For example, groups holding 3 and 2 questions give a flat list of 5, shown as
                // pages 0 to 4; groups whose questionItems is null add nothing.
                for (StuExaminationItem item : model.getQuestionList().getList()) {
                    if (item.getQuestionItems() != null) {
                        list.addAll(item.getQuestionItems());
                    }
                }
                reAdapter.setStatus(status);
                reAdapter.setDatas(list);
                // The jump is done without animation; if position exceeds the list, ViewPager
                // clamps it to the last page.
                viewPager.setCurrentItem(position, false);
                setCount();
            }
        });
    }

    private void setCount() {
        // The expression is evaluated left to right, so the index plus 1 is added as numbers
        // before the string join; index 2 of 5 questions shows "3/5".
        tv_count.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
        // The previous arrow hides on index 0 and the next arrow hides on the last index;
        // INVISIBLE keeps their space so the counter does not shift.
        tv_last.setVisibility(viewPager.getCurrentItem() > 0 ? View.VISIBLE : View.INVISIBLE);
        tv_next.setVisibility(viewPager.getCurrentItem() < list.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released here, unlike the stop on page change, because the screen is going
        // away.
        if (InstancePlayer.getInstance() != null)
            InstancePlayer.getInstance().release();
    }
}
