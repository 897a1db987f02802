/*
 * Runs a question challenge in a ViewPager. It loads either random questions for the tag ids in
 * the intent or the questions of an existing challenge record, then lets the student page through
 * them, jump by number, share a question and submit. Both loaders parse the JSON into a
 * ChallengeRecord and end in dealData, which stores the questions, status and record id,
 * configures ChallengePagerAdapter and counts unanswered questions into num. The adapter's answer
 * callback updates num, showDialog reads it to word the submit prompt, and TestConnect commits the
 * record. One loading dialog field is shared by every request.
 */
package com.mireto.student.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DialogUtils;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftHideKeyBoardUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.FixedSpeedScroller;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.student.adapter.ChallengePagerAdapter;
import com.mireto.student.entity.ChallengeRecord;
import com.mireto.student.entity.CommitChallengeModel;
import com.mireto.student.entity.CommitQueModel;
import com.mireto.student.view.ChallengeResultView;
import com.mireto.student.view.PullOnPop;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.HWQuestionModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StuChallengeActivity extends BaseActivity {

    /**
     * Questions received from the server; its size is the total that showDialog uses to work out
     * how many were answered.
     */
    List<HWQuestionModel> mQuestion = new ArrayList<>();
    private Activity act;
    private ImageView imv_back;
    private TextView tv_title;
    private TextView tv_count;
    private LinearLayout ll_count;
    private TextView tv_right;
    private TextView tv_last;
    private TextView tv_next;
    private ChallengePagerAdapter reAdapter;
    private ViewPager viewPager;
    private LinearLayout ll_headview;
    private NormalPopuwindow pop;
    private SharePop sharePop;

    private Dialog loading;

    /**
     * Tag id string from the intent; when non-empty it selects the random-question request over
     * recordId.
     */
    private String bookIds;
    private int position = 0;
    /**
     * Challenge status: "not_commit" keeps the submit button active, "committed" shows the score
     * instead. It starts as "not_commit" and is overwritten by the server's value in both loaders.
     */
    private String status = "not_commit";
    /**
     * Score text in the form points/total, set only by getRecordData when the record carries the
     * student's result.
     */
    private String scorePercent;
    /**
     * Challenge id, taken from the intent or from the random-question response; TestConnect sends
     * it as challengeId.
     */
    private String recordId;

    private LinearLayout ll_place;
    private RelativeLayout rl_container;
    /**
     * Question list that backs the adapter, the page counter and the number popup.
     */
    private List<HWQuestionModel> list = new ArrayList<>();
    /**
     * Count of unanswered questions. dealData starts it at the total and subtracts each answered
     * one, so 25 questions with 3 answered gives 22; the adapter callback later replaces it.
     */
    private int num;
    /**
     * Question count at load time; zero hides the submit button and more than 24 shrinks the
     * number popup.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_act_exam_answer);
        SoftHideKeyBoardUtil.assistActivity(this);
        // Page to open once data arrives, applied in dealData; defaults to the first question.
        position = getIntent().getIntExtra("position", 0);
        bookIds = getIntent().getStringExtra("bookIds");
        recordId = getIntent().getStringExtra("recordId");
        act = this;
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.edu_f_stu_viewpager);
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_stu_gen_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        // status still holds its initial value here, so the header shows the submit label;
        // dealData sets the final text after loading.
        if (TextUtils.equals(status, "not_commit")) {
            tv_right.setText("交卷");
        } else {
            tv_right.setText("得分:" + scorePercent);
        }
        tv_title.setText("题目");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_last = (TextView) findViewById(R.id.edu_f_stu_last_question);
        tv_count = (TextView) findViewById(R.id.edu_f_stu_question_count);
        ll_count = (LinearLayout) findViewById(R.id.edu_f_stu_question_liner);
        ImageView img_count = (ImageView) findViewById(R.id.edu_f_stu_question_img);
        tv_next = (TextView) findViewById(R.id.edu_f_stu_next_question);
        img_count.setVisibility(View.VISIBLE);
        pop = new NormalPopuwindow(StuChallengeActivity.this);
        ll_place = (LinearLayout) findViewById(R.id.edu_f_question_placeholder);
        rl_container = (RelativeLayout) findViewById(R.id.edu_f_question_container);
        sharePop = new SharePop(this);
        // Runs before any paging so arrow scrolls and jumps use the 200 ms scroller.
        setDuration();

        reAdapter = new ChallengePagerAdapter(this);
        viewPager.setAdapter(reAdapter);
        parentClick();

        // The random-question request wins when both extras are present; with neither, no request
        // is made and the pager stays empty.
        if (!TextUtils.isEmpty(bookIds)) {
            getRandomData();
        } else if (!TextUtils.isEmpty(recordId)) {
            getRecordData();
        }
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller, so
     * page transitions take 200 ms on an accelerating curve. If the field cannot be found or set,
     * the exception is printed and the default scroller remains.
     */
    private void setDuration() {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(StuChallengeActivity.this,
                    new AccelerateInterpolator());
            mScroller.setmDuration(200);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests 25 random questions for bookIds, bypassing the cache. On a reported error it shows
     * the placeholder and hides the questions and the submit button. Otherwise it adopts the
     * server's status and id and hands the questions to dealData, which closes the loading dialog;
     * every other branch closes it itself.
     */
    private void getRandomData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        loading = DialogUtils.createLoadingDialog(mContext, "加载中...");
        String url = "https://www.eduapp.example/api/challenge/getRandomQuestions?tagId=" + bookIds + "&count=25";
        OkGo.<String>get(url)
                .cacheKey("StuExamAnswerActivity" + url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            // A failed response swaps the question container for the placeholder
                            // view.
                            ll_place.setVisibility(View.VISIBLE);
                            rl_container.setVisibility(View.GONE);
                            tv_right.setVisibility(View.INVISIBLE);
                            DialogUtils.closeDialog(loading);
                            return;
                        }
                        ll_place.setVisibility(View.GONE);
                        rl_container.setVisibility(View.VISIBLE);
                        try {
                            ChallengeRecord info = Convert.fromJson(json, ChallengeRecord.class);
                            if (info != null) {
                                List<HWQuestionModel> data = info.getQuestionList();
                                status = info.getStatus();
                                // The server-assigned id becomes the challenge id that the adapter
                                // receives and TestConnect later submits.
                                recordId = info.getId();
                                dealData(data);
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

    /**
     * Loads every question of challenge recordId in a single page (pageSize -1 is sent). When the
     * record includes the student's result it first builds the score text, then passes the
     * questions to dealData. Unlike getRandomData it keeps the intent's recordId and does not
     * toggle the placeholder.
     */
    private void getRecordData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        loading = DialogUtils.createLoadingDialog(mContext, "加载中...");
        String url = "https://www.eduapp.example/api/challenge/getQuestionByChallenge?challengeId=" + recordId
                + "&pageNo=1&pageSize=-1";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            DialogUtils.closeDialog(loading);
                            return;
                        }
                        try {
                            ChallengeRecord info = Convert.fromJson(json, ChallengeRecord.class);
                            if (info.getStudentChallenge() != null) {
                                double totalPoints = info.getStudentChallenge().getTotalPoints();
                                // Whole-number totals print without a decimal part: 18.0 out of 20
                                // becomes "18/20", while 17.5 stays "17.5/20".
                                if(totalPoints%1==0){
                                    scorePercent = (int)totalPoints + "/" + info.getScore();
                                }else{
                                    scorePercent = totalPoints + "/" + info.getScore();
                                }
                            }
                            if (info != null) {
                                List<HWQuestionModel> data = info.getQuestionList();
                                status = info.getStatus();
                                dealData(data);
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


    /**
     * Appends the loaded questions to both lists, sets the header from status, and pushes status,
     * record id and data to the adapter. Then it counts unanswered questions, opens the requested
     * page and refreshes the counter. The loading dialog is closed last, so if anything here
     * throws, the caller's catch block closes it.
     */
    private void dealData(List<HWQuestionModel> info) {
        mQuestion.addAll(info);
        list.addAll(mQuestion);
        size = list.size();
        num = list.size();
        if (TextUtils.equals(status, "not_commit")) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("交卷");
        } else if (TextUtils.equals(status, "committed")) {
            tv_title.setText("题目");
            tv_right.setText("得分:" + scorePercent);

        }
        // With no questions there is nothing to submit, so the header button is hidden whatever
        // the status.
        if (size == 0) {
            tv_right.setVisibility(View.INVISIBLE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
        }
        reAdapter.setStatus(status);
        reAdapter.setRecordId(recordId);
        reAdapter.setDatas(list);
        for(HWQuestionModel item:list){
            if(item.getAnswer() != null){
                num--;
            }
        }
        // Jumps without animation to the intent's position; setCount follows so the counter and
        // arrows match the page.
        viewPager.setCurrentItem(position, false);
        setCount();
        DialogUtils.closeDialog(loading);
    }

    /**
     * Wires the header, the arrows, the counter, the pager listener and the two adapter callbacks.
     * It runs once from initView before data loads, so each handler reads the fields at the moment
     * of the click.
     */
    private void parentClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首次点击时多滚动一次
                if (isFirst) {
                    viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
                isFirst = false;
                viewPager.arrowScroll(View.FOCUS_RIGHT);
                setCount();
            }
        });
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首次点击时多滚动一次
                if (isFirst) {
                    viewPager.arrowScroll(View.FOCUS_LEFT);
                }
                isFirst = false;
                viewPager.arrowScroll(View.FOCUS_LEFT);
                setCount();
            }
        });

        ll_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrapMenu(view);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting is only offered while the challenge is uncommitted; after that the
                // button shows the score and clicks do nothing.
                if (TextUtils.equals(status, "not_commit"))
                    showDialog();

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is refreshed on every scroll frame, so it follows swipes as well as
                // button presses.
                setCount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting another page stops whatever the shared audio player is playing.
                if (InstancePlayer.getInstance() != null) {
                    InstancePlayer.getInstance().stop();
                }
            }
        });

        reAdapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                // The adapter reports answer changes as a CommitQueModel; num becomes the number
                // of its entries with a null answer id, replacing the count from dealData.
                if (obj instanceof CommitQueModel) {
                    CommitQueModel commitQueModel = (CommitQueModel) obj;
                    List<CommitQueModel.QueAnswerResult> list = commitQueModel.getQaList();
                    int i = 0;
                    for (CommitQueModel.QueAnswerResult result : list) {
                        if (result.getaId() == null) {
                            i++;
                        }
                    }
                    num = i;
                }
            }
        });

        reAdapter.setShareCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                // Builds a share target from the question the adapter passes in, typed as
                // "question", and opens the share popup over the pager.
                if (obj instanceof HWQuestionModel) {
                    HWQuestionModel model = (HWQuestionModel) obj;
                    ShareEntity entity = new ShareEntity();
                    entity.setQuestionId(model.getId());
                    entity.setQuestionType(model.getType());
                    entity.setTitle(model.getContent());
                    entity.setAttType("question");
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(viewPager);
                }
            }
        });
    }

    /**
     * Entries for the number popup, rebuilt from list each time it opens.
     */
    List<CheckEntity> queNums = new ArrayList<>();

    /**
     * Shows a numbered grid of all questions, each marked by whether it has an answer, and jumps
     * to the one picked. Names are 1-based, so picking "5" selects page index 4.
     */
    private void wrapMenu(View view) {
        queNums.clear();
        PullOnPop pop = new PullOnPop(act, queNums);
        // More than 24 questions sets the popup height factor to 0.4.
        if (size > 24) {
            pop.setHeight(0.4);
        }
        pop.showAtLocation(view);
        int i = 1;
        for (HWQuestionModel question : list) {
            queNums.add(new CheckEntity("" + i, question.getAnswer() != null));
            i++;
        }
        pop.setDatas(queNums);
        pop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                int index = Integer.parseInt(entity.getName());
                viewPager.setCurrentItem(index - 1);
                setCount();
            }
        });
    }


    /**
     * working is cleared in onStop and onPause; the handler's pending messages are removed there
     * and in onDestroy.
     */
    boolean working = true;
    final Handler handler = new Handler();

    /**
     * Shows the 1-based position over the total, e.g. "3/25" on index 2. It hides the back arrow
     * on the first page, the forward arrow on the last, and both when there is one question.
     */
    private void setCount() {
        tv_count.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
        if(list.size() == 1){
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        }else if (viewPager.getCurrentItem() == 0) {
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

    private boolean isFirst = true;

    /**
     * Words the submit prompt from num and mQuestion's size. With nothing unanswered it asks for
     * confirmation. With some answered it shows answered over total, e.g. num 5 of 25 gives
     * "你完成了20/25题". With none answered the right button only closes the screen. Both submit
     * choices call TestConnect, and the left button always returns to answering.
     */
    private void showDialog() {
        String message = "";
        if (num == 0) {
            message = "您已答完所有题目，确定提交吗？";
            pop.setRight("确认交卷");
            pop.setRightCallback(new PopCallBack() {
                @Override
                public void onSuccess() {
                    TestConnect();
                }
            });

        } else if (num < mQuestion.size()) {
            int min = mQuestion.size() - num;
            message = "你完成了" + min + "/" + mQuestion.size() + "题，确定交卷？";
            pop.setRight("确定");
            pop.setRightCallback(new PopCallBack() {
                @Override
                public void onSuccess() {
                    TestConnect();
                }
            });
        } else if (num == mQuestion.size()) {
            message = "你没完成任何题目，不能交卷.";
            pop.setTitle(message);
            pop.setRight("取消");
            pop.setRightCallback(new PopCallBack() {
                @Override
                public void onSuccess() {
                    finish();
                }
            });
        }

        pop.setTitle(message);
        pop.setLeft("继续答题");
        pop.showAtLocation(viewPager);
    }

    /**
     * 提交试卷
     */
    private void TestConnect() {
        // Posts the challenge id and the stored user id. On success the parsed result opens a
        // ChallengeResultView over the pager. A server-reported error only closes the dialog,
        // while a transport error also shows a failure toast.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        loading = DialogUtils.createLoadingDialog(mContext, "加载中...");
        String url = "https://www.eduapp.example/api/challenge/commitChallenge";
        HttpParams params = new HttpParams();
        params.put("challengeId", recordId);
        params.put("uid", SharedPreferencesUtil.getString(mContext, "userId"));
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "提交失败");
                        if (error) {
                            DialogUtils.closeDialog(loading);
                            return;
                        }
                        CommitChallengeModel commitModel = Convert.fromJson(json, CommitChallengeModel.class);
                        if (commitModel != null) {
                            ChallengeResultView pop = new ChallengeResultView(act, commitModel);
                            pop.showAtLocation(viewPager);
                        }
                        DialogUtils.closeDialog(loading);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtils.closeDialog(loading);
                        ToastUtil.showShortToast("提交失败");
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground closes any open loading dialog and drops pending handler work.
        working = false;
        DialogUtils.closeDialog(loading);
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        working = false;
        DialogUtils.closeDialog(loading);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        DialogUtils.closeDialog(loading);
        // Releases the shared audio player so playback ends with the screen.
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }
}
