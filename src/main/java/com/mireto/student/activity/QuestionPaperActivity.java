/*
 * Shows one homework assignment as a swipeable pager of questions, tracks how many are still
 * unanswered, and lets the student submit the whole assignment. The activity fetches the student's
 * answer sheet, drops null entries and feeds the list to QuestionPagerAdapter. The prev/next
 * buttons, the counter and page-change events all keep the "n/total" label in step with the pager.
 * Callbacks from the adapter update the unanswered count and open the share popup. Submission goes
 * through a confirm popup, then a POST that closes this screen and the general homework screen and
 * posts a refresh event.
 */
package com.mireto.student.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DialogUtils;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftHideKeyBoardUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.FixedSpeedScroller;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.student.adapter.QuestionPagerAdapter;
import com.mireto.student.entity.CommitQueModel;
import com.mireto.student.entity.RefreshMixEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QuestionPaperActivity extends BaseActivity {
    /**
     * A copy of the loaded questions. showDialog uses its size as the total when building the
     * confirm title.
     */
    List<QuestionModel> mQuestion = new ArrayList<>();
    private ViewPager viewPager;
    private Dialog loading;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right, tv_last, tv_next, tv_count;
    private List<QuestionModel> list;
    private QuestionPagerAdapter reAdapter;
    private String hid;
    /**
     * The page to open first, taken from the intent. dealData applies it once the data has
     * arrived.
     */
    private int position = 0;
    /**
     * Lets the prev/next buttons set up pager focus only on their first use.
     */
    private boolean isFirst = true;
    private NormalPopuwindow pop;
    /**
     * Number of questions whose aId is null, meaning they have no answer. It is set by dealData
     * and updated by the adapter callback.
     */
    private int num;
    private int status;
    private SharePop sharePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_act_question_paper);
        SoftHideKeyBoardUtil.assistActivity(this);
        // The extras are read before initView, because initView passes hid to the adapter and
        // getData puts it in the request URL.
        hid = getIntent().getStringExtra("hid");
        position = getIntent().getIntExtra("position", 0);
        status = getIntent().getIntExtra("status", 0);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.edu_f_stu_viewpager);
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("题目");
        tv_right.setText("提交作业");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_last = findViewById(R.id.edu_f_stu_last_question);
        tv_count = findViewById(R.id.edu_f_stu_question_count);
        tv_next = findViewById(R.id.edu_f_stu_next_question);
        pop = new NormalPopuwindow(this);
        sharePop = new SharePop(this);

        // The scroller is swapped before the adapter is attached, so every page change, including
        // the first jump, uses the faster scroller.
        setDuration();
        reAdapter = new QuestionPagerAdapter(this);
        reAdapter.setHid(hid);
        viewPager.setAdapter(reAdapter);

        // Listeners and adapter callbacks are registered before getData. This way they are in
        // place when the data arrives.
        parentClick();
        getData();
    }

    private void setDuration() {
        //通过反射修改ViewPager的间隔时间
        try {
            // ViewPager has no public setter for its scroll duration, so its private mScroller
            // field is replaced by reflection. If this fails, the stack trace is printed and the
            // pager keeps its own scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(QuestionPaperActivity.this, new AccelerateInterpolator());
            mScroller.setmDuration(200);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getData() {
        // With no connection, a toast is shown and nothing is requested, so the loading dialog is
        // never created.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        loading = DialogUtils.createLoadingDialog(mContext, "加载中...");
        String url = "https://www.edu-service.example/api/homework/getStudentHomework?hid=" + hid + "&sid=" + SharedPreferencesUtil.getString(mContext, "userId");
        // CacheMode.NO_CACHE makes OkGo go to the network every time.
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheKey("QuestionGeneralFragment_questionList" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // Each failure path closes the loading dialog itself. On the success path,
                // dealData closes it at its end.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    DialogUtils.closeDialog(loading);
                    return;
                }
                try {
                    StudentAnswerInfo answerInfo = Convert.fromJson(json, StudentAnswerInfo.class);
                    if (answerInfo != null) {
                        dealData(answerInfo);
                    } else {
                        DialogUtils.closeDialog(loading);
                    }
                } catch (Exception e) {
                    DialogUtils.closeDialog(loading);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                DialogUtils.closeDialog(loading);
            }
        });

    }

    private void dealData(StudentAnswerInfo answerInfo) {
        list = answerInfo.getQaListPage().getList();
        // Null entries are dropped, so the pager, the counter and the totals see real questions
        // only.
        if (list != null) {
            list.removeAll(Collections.singleton(null));
        }
        int count = 0;
        if (list != null && list.size() > 0) {
            mQuestion.clear();
            for (QuestionModel questionModel : list) {
                mQuestion.add(questionModel);
                // A null aId counts as unanswered. For example, 10 questions with 3 null aIds give
                // count 3.
                if (questionModel.getaId() == null) {
                    count++;
                } else {
                    // Each answered question sets the right-hand label: below status 2 it stays
                    // "submit homework", otherwise it reads "submitted".
                    if (status < 2) {
                        tv_right.setText("提交作业");
                    } else {
                        tv_right.setText("已提交");
                    }
                }
            }
            // The right-hand button is hidden only when no question has an answer. With 10
            // questions and 10 null aIds, count equals size and the button turns INVISIBLE.
            if (count == list.size()) {
                tv_right.setVisibility(View.INVISIBLE);
            } else {
                tv_right.setVisibility(View.VISIBLE);
            }
        }
        // If the list is null or empty, num becomes 0 and the button keeps its earlier state.
        num = count;
        reAdapter.setStatus(status);
        if (list != null) {
            reAdapter.setDatas(list);
        }
        // Without animation, the pager jumps to the page requested in the intent before the
        // counter is refreshed.
        viewPager.setCurrentItem(position, false);
        setCount();
        DialogUtils.closeDialog(loading);
    }

    private void setCount() {
        if (list == null) {
            return;
        }
        // The integer sum is evaluated before the string concatenation. So item 2 of a 10-question
        // list shows "3/10", not "21/10".
        tv_count.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
        // The prev/next buttons are hidden at the ends of the list. A single question hides both.
        if (list.size() == 1) {
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        } else {
            if (viewPager.getCurrentItem() == 0) {
                tv_last.setVisibility(View.INVISIBLE);
                tv_next.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() == list.size() - 1) {
                tv_last.setVisibility(View.VISIBLE);
                tv_next.setVisibility(View.INVISIBLE);
            } else {
                tv_last.setVisibility(View.VISIBLE);
                tv_next.setVisibility(View.VISIBLE);
            }
        }
    }

    private void parentClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden from the adapter's current edit text, if any, before
                // leaving.
                if (reAdapter.getEditText() != null) {
                    SoftInputUtil.hideSoftInput(mContext, reAdapter.getEditText());
                }
                finish();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arrowScroll works from the focused view. So on the first press, the pager is
                // made focusable and takes focus before scrolling.
                if (isFirst) {
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                // arrowScroll updates the current item at once, even while the smooth scroll is
                // still animating. This lets setCount read the new page right away.
                viewPager.arrowScroll(View.FOCUS_RIGHT);
                setCount();
            }
        });
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirst) {
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                viewPager.arrowScroll(View.FOCUS_LEFT);
                setCount();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting is only offered while status is below 2. At higher values the tap
                // does nothing.
                if (status < 2) {
                    //提交作业弹出框--提交时判断
                    showDialog();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is refreshed during swipes too, not only on button taps.
                setCount();
            }

            @Override
            public void onPageSelected(int position) {
                // The shared player is stopped on each page change, so audio from the previous
                // question does not keep playing.
                if (InstancePlayer.getInstance() != null) {
                    InstancePlayer.getInstance().stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        reAdapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // When the adapter reports a CommitQueModel, its qaList is recounted with the same
                // null-aId rule as in dealData. This keeps num, and therefore the confirm dialog,
                // current. The submit button is also made visible.
                if (o instanceof CommitQueModel) {
                    CommitQueModel commitQueModel = (CommitQueModel) o;
                    tv_right.setVisibility(View.VISIBLE);
                    List<CommitQueModel.QueAnswerResult> list = commitQueModel.getQaList();
                    int count = 0;
                    for (CommitQueModel.QueAnswerResult result : list) {
                        if (result.getaId() == null) {
                            count++;
                        }
                    }
                    num = count;
                }
            }
        });
        reAdapter.setShareCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Builds a share target of type "question" from the tapped question's id, type and
                // content, then shows the share popup over the pager.
                if (o instanceof QuestionModel) {
                    QuestionModel model = (QuestionModel) o;
                    ShareEntity entity = new ShareEntity();
                    entity.setQuestionId(model.getqId());
                    entity.setQuestionType(model.getType());
                    entity.setTitle(model.getContent());
                    entity.setAttType("question");
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(viewPager);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player is released when the activity is destroyed, not only stopped.
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }

    private void showDialog() {
        String title = "";
        // The title depends on num. With num 0, all questions are answered. With 10 questions and
        // num 3, finish is 7 and the title reads "7/10". When num equals the total, the title
        // stays empty.
        if (num == 0) {
            title = "您已答完所有题目，确定提交吗？";
        } else if (num < mQuestion.size()) {
            int finish = mQuestion.size() - num;
            title = "你完成了" + finish + "/" + mQuestion.size() + "题，确定提交？";
        }
        pop.setTitle(title);
        pop.setLeft("继续答题");
        pop.setRight("确认提交");
        pop.showAtLocation(viewPager);
        // The confirm callback is set again on each call. Tapping the right button starts the
        // submission.
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                TestConnect();
            }
        });
    }

    private void TestConnect() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The submission sends only hid and the stored userId. The answers themselves are not part
        // of this request.
        HttpParams params = new HttpParams();
        params.put("hid", hid);
        params.put("uid", SharedPreferencesUtil.getString(mContext, "userId"));
        PostRequest request = OkGo.<String>post("https://www.edu-service.example/api/homework/commitHomework")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                // If checkError reports a failure, the screen stays open and nothing else happens.
                if (error) {
                    return;
                }
                ToastUtil.showShortToast("提交作业成功");
                if (reAdapter.getEditText() != null) {
                    SoftInputUtil.hideSoftInput(mContext, reAdapter.getEditText());
                }
                // On success, both this screen and StuHWGeneralActivity are closed. The
                // RefreshMixEvent lets EventBus subscribers reload their data.
                finish();
                AppManager.getAppManager().finishActivity(StuHWGeneralActivity.class);
                EventBus.getDefault().post(new RefreshMixEvent(true, 0));
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a network error, a failure toast is shown and the screen stays open for a
                // retry.
                ToastUtil.showShortToast("提交作业失败");
            }
        });
    }

}
