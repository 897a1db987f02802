/*
 * Shows one homework's questions page by page in a ViewPager during a class and lets the teacher
 * collect the homework. The homework id comes from the host activity. initData loads the questions
 * and the collect date, and it runs once when the view is built and then every 30 seconds through
 * a Timer that posts to a Handler. Page changes update the title and the previous/next buttons
 * through setCount, and they push a preQuestion or nextQuestion command through SpaceUtil. For
 * question types 2 and 3 a search box filters the students listed under each answer by name.
 * Collecting posts to the server, pushes a collect command and reloads.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.FixedSpeedScroller;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.adapter.SKHWChildAdapter;
import com.mireto.teacher.adapter.SKHWInfoAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.entity.HomeWorkFullModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作业界面
 */

public class SKHWInfoFragment extends Fragment {

    /**
     * Host activity, set in onAttach; it supplies the homework id through getHid and performs
     * fragment switches.
     */
    private ShoukeActivity act;
    private Context mContext;
    private View view;
    private TextView tv_title;
    private ImageView imv_back;
    private ViewPager viewPager;
    /**
     * Questions shown by the pager. The list is cleared and refilled in place on each load, and
     * onPageSelected and setCount index into it by page position.
     */
    private List<HWQuestionModel> datas = new ArrayList<>();
    private SKHWInfoAdapter reAdapter;
    private TextView tv_stop;
    private TextView tv_pre;
    private TextView tv_next;
    /**
     * Periodic reload timer, started in initView and cancelled in onDestroy.
     */
    private Timer timer;
    private LinearLayout ll_top;
    private EditText searchView;
    /**
     * Collect date from the last load. Empty means the homework is still open, so the stop button
     * stays clickable and a click triggers ReceiveHomeWork.
     */
    private String collectDate;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated fragment view reuses it and
        // initView, with its timer and listeners, runs only once.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_sk_hw_info, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        tv_title = view.findViewById(R.id.edu_v_sk_question_title);
        imv_back = view.findViewById(R.id.edu_v_sk_question_back);
        tv_title.setText("第1题");
        viewPager = view.findViewById(R.id.edu_f_tea_viewpager);
        tv_stop = view.findViewById(R.id.edu_f_sk_tv_stop);
        tv_pre = view.findViewById(R.id.edu_f_sk_tv_pre);
        tv_next = view.findViewById(R.id.edu_f_sk_tv_next);
        reAdapter = new SKHWInfoAdapter(act);
        viewPager.setAdapter(reAdapter);
        ll_top = view.findViewById(R.id.edu_v_hw_info_top);
        searchView = view.findViewById(R.id.edu_f_hw_search);
        // The scroller is swapped before any data arrives, so the first page change already uses
        // the changed scroll duration.
        setDuration();
        setTimer();
        initData();
        setClick();
        // initData is asynchronous, so this runs before any response arrives; the button stays
        // disabled until a load reports an empty collect date.
        tv_stop.setClickable(false);
    }

    private void setTimer() {
        timer = new Timer();
        // TimerTask runs on the Timer's background thread, so it only posts a message, and the
        // view work in initData then happens on the handler's thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // 30 * 1000 ms: the first reload comes 30 seconds after setup, and later reloads follow
        // every 30 seconds.
        int period = 30 * 1000;
        timer.schedule(timerTask, period, period);
    }

    private void setDuration() {
        try {
            // Reflection replaces ViewPager's private mScroller with a FixedSpeedScroller given
            // 200 as its duration. If the field cannot be found or set, the stack trace is printed
            // and the pager keeps its default scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            FixedSpeedScroller scroller = new
                    FixedSpeedScroller(mContext, new AccelerateInterpolator());

            scroller.setmDuration(200);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. Message code 1 is the only one acted on, and it triggers a reload.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                initData();
            }
            super.handleMessage(msg);
        }
    };

    private void initData() {
        // With no network a toast is shown and nothing is requested; the timer still fires again
        // 30 seconds later.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String hid = act.getHid();
        if (TextUtils.isEmpty(hid)) {
            return;
        }
        String url = "https://www.edu-platform.example/api/homework/get?id=" + hid;
        // NO_CACHE forces each timer tick to fetch fresh data instead of a cached copy.
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError handles an error response itself, with "请求失败" as its message,
                        // and the UI is left unchanged.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        HomeWorkFullModel model = Convert.fromJson(json, HomeWorkFullModel.class);
                        if (model != null) {
                            collectDate = model.getCollectDate();
                            // A homework that is already collected gets the light font and a white
                            // background, and its stop button is disabled; an open one only
                            // becomes clickable.
                            if (TextUtils.isEmpty(collectDate)) {
                                tv_stop.setClickable(true);
                            } else {
                                tv_stop.setTextColor(ContextCompat.getColor(mContext, R.color.fontLight));
                                tv_stop.setBackgroundColor(Color.WHITE);
                                tv_stop.setClickable(false);
                            }

                            List<HWQuestionModel> list = model.getQuestionList();
                            // A null question list leaves the current pages as they are. Otherwise
                            // null entries are dropped, and setCount refreshes the title and
                            // buttons for the current page.
                            if (list !=null) {
                                datas.clear();
                                for (HWQuestionModel e : list) {
                                    if (e != null) {
                                        datas.add(e);
                                    }
                                }
                                reAdapter.setDatas(datas);
                                setCount();
                            }
                        }
                    }
                });
    }

    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted clicks on the stop button.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;  // 快速点击间隔

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(2);
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                viewPager.arrowScroll(View.FOCUS_RIGHT);

            }
        });

        tv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                viewPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        tv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lastClickTime starts at 0, so the first click always passes. For example, clicks
                // at t, t+1500 and t+2100 ms: the second is ignored, and the third is accepted
                // because 2100 ≥ 2000.
                if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // After a collected load sets collectDate, further clicks do nothing, even if the
                // button were still clickable.
                if (TextUtils.isEmpty(collectDate)) {
                    ReceiveHomeWork();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // lastValue holds the previously selected page. scrollStatu is 0 until the first
            // change of page, then 1 for backward and 2 for forward.
            private int lastValue = 0;
            private int scrollStatu = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                HWQuestionModel model = datas.get(position);
                // Types 2 and 3 show the search bar. Its text is cleared and the child list is
                // reset to the full answer data, so a filter from another page does not carry
                // over.
                boolean b2 = model.getType() == 2;
                boolean b3 = model.getType() == 3;
                boolean shortAnswer = b2 | b3;
                if (shortAnswer) {
                    ll_top.setVisibility(View.VISIBLE);
                    searchView.setText("");
                    try {
                        // The child adapter or its data may not exist yet for this page; any
                        // exception is printed and the list is left as is.
                        SKHWChildAdapter childAdapter = reAdapter.getChildAdapter(position);
                        List<StuAnswerEntity> mDatas = reAdapter.getChildData(position);
                        childAdapter.setDatas(mDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ll_top.setVisibility(View.GONE);
                }

                // 判断页面切换是向前还是向后
                if (lastValue > position) {
                    scrollStatu = 1;
                } else if (lastValue < position) {
                    scrollStatu = 2;
                }
                lastValue = position;
                if (scrollStatu == 0) {
                    return;
                } else if (scrollStatu == 1) {
                    ChangePageCommand("preQuestion");
                } else if (scrollStatu == 2) {
                    ChangePageCommand("nextQuestion");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled and consumed by returning true;
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏键盘
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    // Non-empty text is trimmed and used as the filter. An empty box restores the
                    // full answer list of the current page.
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String str = searchView.getText().toString().trim();
                        filterData(str);
                    } else {
                        try {
                            int position = viewPager.getCurrentItem();
                            SKHWChildAdapter childAdapter = reAdapter.getChildAdapter(position);
                            List<StuAnswerEntity> mDatas = reAdapter.getChildData(position);
                            childAdapter.setDatas(mDatas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void ChangePageCommand(String action) {
        // The title and buttons are updated first, so they match the page the command announces.
        setCount();
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(),
                "homework", action);
        Remarks mRemarks = new Remarks();
        mRemarks.setHomeworkId(act.getHid());
        command.setRemarks(mRemarks);
        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();//不转化html字符
        String objStr = gson.toJson(echoModel);
        SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);
    }

    /**
     * Builds a filtered copy of the current page's answer groups. Each group keeps only the users
     * whose name contains str, and groups left with no users are dropped. Example: groups
     * A{"ab","cd"} and B{"ef"} searched with "c" give only A{"cd"}. The adapter's own data is not
     * changed, so clearing the search can restore it.
     */
    private void filterData(String str) {
        try {
            int position = viewPager.getCurrentItem();
            SKHWChildAdapter childAdapter = reAdapter.getChildAdapter(position);
            List<StuAnswerEntity> mDatas = reAdapter.getChildData(position);
            if (childAdapter == null | mDatas == null) {
                return;
            }
            List<StuAnswerEntity> newData = new ArrayList<>();
            for (StuAnswerEntity child : mDatas) {
                List<SkUser> users = child.getUsers();
                List<SkUser> newUser = new ArrayList<>();
                for (SkUser user : users) {
                    String name = user.getName();
                    if (name.contains(str)) {
                        newUser.add(user);
                    }
                }
                if (!newUser.isEmpty()) {
                    // A new entity copies key, count, ifRight and name, so the group's counts stay
                    // as they were and only its user list is filtered.
                    StuAnswerEntity entity = new StuAnswerEntity(child.getKey(),
                            child.getCount(), child.isIfRight(), newUser, child.getName());
                    newData.add(entity);
                }
            }
            childAdapter.setDatas(newData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title:  ReceiveHomeWork
     * @Description:    领取作业
     */
    private void ReceiveHomeWork() {
        // Collects the current homework: it posts its id, and on status 200 it pushes a collect
        // command, greys the stop button and reloads.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String hid = act.getHid();
        if (TextUtils.isEmpty(hid)) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("hid", hid);
        String url = "https://www.edu-platform.example/api/homework/collect";
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error  = ConnectUtil.checkError(mContext, json, "");
                        if (error) return;
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 counts as success; any other parsed result leaves the
                        // button and data unchanged without a message.
                        if (result != null && result.getStatus() == 200) {
                            Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "collect");
                            Remarks mRemarks = new Remarks();
                            mRemarks.setHomeworkId(act.getHid());
                            command.setRemarks(mRemarks);
                            EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                            Gson gson = new GsonBuilder().disableHtmlEscaping().create();//不转化html字符
                            String objStr = gson.toJson(echoModel);
                            SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);
                            //收取成功
                            tv_stop.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            tv_stop.setBackgroundColor(Color.WHITE);
                            tv_stop.setClickable(false);
                            // The reload fetches the new collect date, which keeps the stop button
                            // disabled from then on.
                            initData();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // After the callback's own error handling, a request failure also shows a
                        // short toast.
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }

    public void refreshData() {
        // The kept view may show another homework; stop stays off until this one has loaded.
        if (tv_stop != null) {
            tv_stop.setClickable(false);
            initData();
        }
    }

    /**
     * @Title:  setCount
     * @Description:    根据页码设置显示/隐藏 上一题、下一题
     */
    private void setCount(){
        // The title is built from the current position plus one. For example, with 5 questions on
        // position 4 the title shows 5, "previous" is visible and "next" is hidden. A single
        // question hides both buttons, and position 0 hides only "previous".
        int count = viewPager.getCurrentItem() + 1;
        tv_title.setText("第" + count + "题");
        if (datas.size() == 1) {
            tv_pre.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        } else {
            if (viewPager.getCurrentItem() == 0) {
                tv_pre.setVisibility(View.INVISIBLE);
                tv_next.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() == datas.size() - 1) {
                tv_pre.setVisibility(View.VISIBLE);
                tv_next.setVisibility(View.INVISIBLE);
            } else {
                tv_pre.setVisibility(View.VISIBLE);
                tv_next.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further reload messages once the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
