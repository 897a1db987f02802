/*
 * Shows a student's wrong questions as swipeable pages, one question per page. onCreate reads the
 * subject, start page and question type from the intent, and initView wires the views and
 * listeners. getData then fetches the whole list, and dealData hands it to the pager adapter
 * before jumping to the start page. The list field is shared by the counter, the question-number
 * popup and the adapter. setCount refreshes the "n/total" label and the arrow visibility after a
 * move. A single audio player instance is stopped on each page change and released when the
 * activity is destroyed.
 */
package com.mireto.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftHideKeyBoardUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.FixedSpeedScroller;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.student.adapter.RecyclerPagerAdapter;
import com.mireto.student.entity.WrongQueModel;
import com.mireto.student.view.PullOnPop;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 错题回顾页面
 */
public class WrongTestActivity extends BaseActivity {

    private TextView tv_last, tv_count, tv_next;
    private ImageView imv_back;
    private LinearLayout ll_headview, ll_count;
    private ViewPager viewPager;
    private RecyclerPagerAdapter reAdapter;
    private String subject;
    /**
     * Replaced wholesale by the server result in dealData. Until then it is empty, so setCount
     * shows 0/0 and the number popup lists nothing.
     */
    private List<WrongQueModel> list = new ArrayList<WrongQueModel>();
    /**
     * Page to open once the data arrives, taken from the intent. It defaults to the first
     * question.
     */
    private int position = 0;
    private SharePop sharePop;
    /**
     * Entries for the number popup. They are cleared and rebuilt on every open so they match the
     * current list.
     */
    List<CheckEntity> queNums = new ArrayList<CheckEntity>();

    /**
     * Shared by both arrow buttons, so the pager is made focusable only on the first arrow tap in
     * the activity's life.
     */
    private boolean isFirst = true;

    /**
     * Question type filter from the intent. The value 0 drops the questionType parameter from the
     * request.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_wrong_test);
        SoftHideKeyBoardUtil.assistActivity(this);
        // The extras are read before initView because getData, called at the end of initView,
        // builds its request from subject and type.
        subject = getIntent().getStringExtra("subject");
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.edu_f_stu_viewpager);
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_stu_gen_head);
        TextView title = ll_headview.findViewById(R.id.edu_v_headview_title);
        title.setText("题目");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_last = (TextView) findViewById(R.id.edu_f_stu_last_question);
        tv_count = (TextView) findViewById(R.id.edu_f_stu_question_count);
        tv_next = (TextView) findViewById(R.id.edu_f_stu_next_question);
        ll_count = (LinearLayout) findViewById(R.id.edu_f_stu_question_liner);
        // The scroller is swapped in before the adapter is set, so every page change, including
        // arrow and popup jumps, uses the custom scroller.
        setDuration();
        reAdapter = new RecyclerPagerAdapter(this);
        viewPager.setAdapter(reAdapter);
        sharePop = new SharePop(this);
        // Listeners are attached before getData so the share callback and the page listener
        // already exist when the data arrives.
        parentClick();
        getData();
    }



    /**
     * 修改viewpager滚动时间
     */
    private void setDuration() {
        Field mField;
        try {
            // Reflection replaces ViewPager's private scroller with a FixedSpeedScroller that uses
            // an accelerate curve and a duration of 200. If the field lookup or the set fails, the
            // exception is printed and the pager keeps its default scroller.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(this, new
                    AccelerateInterpolator());
            mScroller.setmDuration(200);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        // With no network a toast is shown and nothing is fetched, so the list stays empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {//无网
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
        String userId;
        // A parent account reads the stored child id. Any other role, student included, reads the
        // stored user id.
        if (TextUtils.equals(auth, "ROLE_PARENT")) {// 家长取孩子ID
            userId = SharedPreferencesUtil.getString(mContext, "ChildId");
        } else if (TextUtils.equals(auth, "ROLE_STUDENT")) {
            userId = SharedPreferencesUtil.getString(mContext, "userId");
        } else {
            userId = SharedPreferencesUtil.getString(mContext, "userId");
        }
        String url = "https://api.example/api/statistics/getAllWrongQuestionStatistics?studentId=" + userId + "&subject=" + subject +
                "&questionType="+type+"&pageNo=1&pageSize=-1";
        // For type 0 the URL is rebuilt without questionType, so the request is not filtered by
        // type.
        if(type==0){
            url = "https://api.example/api/statistics/getAllWrongQuestionStatistics?studentId=" + userId + "&subject=" + subject+"&pageNo=1&pageSize=-1";
        }
        OkGo.<PageModel<List<WrongQueModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<WrongQueModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<WrongQueModel>>> response) {
                        // checkError decides whether the body is an error. If it is, the method
                        // returns early and the pager stays as it was.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }
                        try {
                            List<WrongQueModel> info = response.body().getList();
                            // A null list is ignored. The try block keeps a failure while reading
                            // or binding the data from crashing the callback.
                            if (info != null) {
                                dealData(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void dealData(List<WrongQueModel> info) {
        list = info;
        reAdapter.setDatas(list);
        // Jumps to the intent position without animation. This needs the adapter to already hold
        // the new list, which is why setDatas comes first.
        viewPager.setCurrentItem(position, false);
        setCount();
    }

    /**
     * 父控件点击事件集合
     */
    private void parentClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On the first use, each arrow tap gives the pager focus, since arrowScroll moves relative
        // to the focused view. It then scrolls one page and refreshes the counter.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirst) {
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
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

        // Tapping the counter opens the question-number popup.
        ll_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrapMenu(v);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setCount();
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page stops any audio still playing for the previous question.
                if (InstancePlayer.getInstance() != null) {
                    InstancePlayer.getInstance().stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pages report a share tap together with their item. Only a WrongQueModel opens the share
        // popup, anchored to the pager and carrying the question id, the type and the content as
        // title.
        reAdapter.setShareCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof WrongQueModel) {
                    WrongQueModel model = (WrongQueModel) o;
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
     * Running 1-based question number used while building the popup entries.
     */
    int sort = 1;

    private void wrapMenu(View v) {
        queNums.clear();
        sort = 1;
        PullOnPop pop = new PullOnPop(this, queNums);
        // With more than 24 questions the popup gets a height of 0.4. Otherwise it keeps its
        // default height.
        if (list.size() > 24) {
            pop.setHeight(0.4);
        }
        pop.showAtLocation(v);
        // Each question becomes an entry named by its position, 1 for the first. An entry is
        // marked checked when its question has a non-null aId.
        for (WrongQueModel question : list) {
            String num =  sort+ "";
            boolean b = false;
            if (question.getaId() != null) {
                b = true;
            }
            sort++;
            queNums.add(new CheckEntity(num, b));
        }
        pop.setDatas(queNums);
        pop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                // The entry name is the 1-based number, so picking "5" selects page 4, the fifth
                // question.
                int index = Integer.parseInt(entity.getName());
                viewPager.setCurrentItem(index - 1);
                setCount();
            }
        });
    }

    /**
     * 设置显示的题号
     */
    private void setCount() {
        if (list == null) {
            return;
        }
        // Math.min clamps the shown number to the list size. With an empty list the pager reports
        // item 0, so the label reads 0/0 instead of 1/0.
        tv_count.setText(Math.min(viewPager.getCurrentItem() + 1, list.size()) + "/" + list.size());
        // A single question or none hides both arrows. The first page hides "last" and the final page
        // hides "next".
        if (list.size() <= 1) {
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        } else if (viewPager.getCurrentItem() == 0) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player when the page closes so its audio resources are not kept.
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }
}
