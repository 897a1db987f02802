/*
 * Shows the question list for the "hid" passed in the intent as swipeable pages and lets the user
 * step through them and share one. onCreate reads the intent, then initView builds the header,
 * pager and adapter, wires the listeners and calls getData. getData fetches the list for hid and
 * the stored child id, and dealData hands it to the adapter and jumps to the requested page.
 * setCount keeps the "n/total" counter and the previous/next buttons in step with the pager after
 * every button click or scroll. Page changes stop the shared InstancePlayer, and onDestroy
 * releases it.
 */
package com.mireto.parent.activity;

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
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DialogUtils;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.FixedSpeedScroller;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.student.adapter.QuestionPagerAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目预览界面
 */

public class QuestionPreviewActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Holds only the non-null entries copied from the response list, and is rebuilt only when that
     * list is non-empty; the adapter and the counter read list instead.
     */
    List<QuestionModel> mQuestion = new ArrayList<>();
    /**
     * The list exactly as returned, which may contain null entries; it stays null until a response
     * is parsed, and setCount does nothing while it is null.
     */
    private List<QuestionModel> list;
    private QuestionPagerAdapter reAdapter;
    private ImageView imv_back;
    private TextView tv_right;
    /**
     * Page to open once data arrives, taken from the intent with a default of 0.
     */
    private int position = 0;
    private int status;
    private String hid;
    private LinearLayout ll_headview;
    private TextView tv_last, tv_count, tv_next;
    /**
     * True until the first previous/next click, so the pager is made focusable only once.
     */
    private boolean isFirst = true;
    private SharePop sharePop;
    /**
     * Created in getData and closed on every response path: error, null parse, exception or
     * success in dealData.
     */
    private Dialog loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_act_question_paper);
        hid = getIntent().getStringExtra("hid");
        // Read here but applied only in dealData, because the pager has no pages before the data
        // is loaded.
        position = getIntent().getIntExtra("position", 0);
        status = getIntent().getIntExtra("status", 0);
        initView();
    }


    /**
     * Order matters: the adapter must exist before parentClick, which registers the share callback
     * on it, and hid must be set on the adapter before getData fills it.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.edu_f_stu_viewpager);
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("题目");
        tv_right.setVisibility(View.INVISIBLE);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        tv_last = (TextView) findViewById(R.id.edu_f_stu_last_question);
        tv_count = (TextView) findViewById(R.id.edu_f_stu_question_count);
        tv_next = (TextView) findViewById(R.id.edu_f_stu_next_question);
        setDuration();
        reAdapter = new QuestionPagerAdapter(this);
        reAdapter.setHid(hid);
        viewPager.setAdapter(reAdapter);
        sharePop = new SharePop(this);
        parentClick();
        getData();
    }

    /**
     * 控制item切换速度
     */
    private void setDuration() {
        try {
            // Swaps ViewPager's private "mScroller" field by reflection for a scroller with a
            // fixed duration; if the field can't be found or set, the exception is caught and the
            // default speed stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(this,
                    new AccelerateInterpolator());
            // Each page change, including arrowScroll from the buttons, animates in 200 ms with an
            // accelerating curve.
            mScroller.setmDuration(200);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getData() {
        // With no connection it shows a toast and returns before any loading dialog exists, so
        // list stays null and the counter is never set.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        loading = DialogUtils.createLoadingDialog(mContext, "加载中...");
        String url = "https://www.edu-app.example/api/homework/getStudentHomework?hid=" + hid + "&sid=" + SharedPreferencesUtil.getString(mContext, "ChildId");
        EduCallback callback = new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError is given a fallback message for bad responses; on error only the
                // dialog is closed here.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    DialogUtils.closeDialog(loading);
                    return;
                }
                try {
                    StudentAnswerInfo info = Convert.fromJson(json, StudentAnswerInfo.class);
                    // A null parse result just closes the dialog; any exception thrown in
                    // dealData, such as a null page object, also lands in the catch below and
                    // shows the toast.
                    if (info != null) {
                        dealData(info);
                    } else {
                        DialogUtils.closeDialog(loading);
                    }
                } catch (Exception e) {
                    DialogUtils.closeDialog(loading);
                    ToastUtil.showShortToast("请求失败");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                DialogUtils.closeDialog(loading);
            }
        };
        // NO_CACHE makes every opening of the screen fetch the list from the server.
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(callback);
    }

    private void dealData(StudentAnswerInfo info) {
        list = info.getQaListPage().getList();
        if (list != null && list.size() > 0) {
            mQuestion.clear();
            for (QuestionModel e : list) {
                if (e != null)
                    mQuestion.add(e);
            }
        }
        // Status is set before the data, so pages are built with it already in place.
        reAdapter.setStatus(status);
        reAdapter.setDatas(list);
        // Jumps without animation; ViewPager clamps the index to the page range, so position 5
        // with 3 questions opens the last page.
        viewPager.setCurrentItem(position, false);
        setCount();
        DialogUtils.closeDialog(loading);
    }

    private void setCount() {
        if (list == null) {
            return;
        }
        // The page index is 0-based, so the first page of 5 shows "1/5".
        tv_count.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
        if (list.size() == 1) {
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        } else {
            // With two or more pages, the first page hides only "previous" and the last page hides
            // only "next".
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
            public void onClick(View view) {
                finish();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFirst) {// 首次翻页前让ViewPager获取焦点
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                // arrowScroll moves one page in the given direction; setCount runs right after,
                // and onPageScrolled refreshes it again while the page moves.
                viewPager.arrowScroll(View.FOCUS_RIGHT);
                setCount();

            }
        });
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame, so the counter and buttons follow swipes as well as
                // button clicks.
                setCount();

            }

            @Override
            public void onPageSelected(int position) {
                // Stops any audio from the page being left, so it doesn't keep playing over the
                // new question.
                if (InstancePlayer.getInstance() != null)
                    InstancePlayer.getInstance().stop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        reAdapter.setShareCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object text) {
                // The adapter passes back an Object; only a QuestionModel opens the share popup,
                // filled with its id, type and content and an attachment type of "question".
                if (text instanceof QuestionModel) {
                    QuestionModel model = (QuestionModel) text;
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
        if (InstancePlayer.getInstance() != null)
            InstancePlayer.getInstance().release();
    }
}
