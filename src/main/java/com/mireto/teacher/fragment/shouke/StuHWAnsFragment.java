/*
 * Shows one homework's questions in a swipeable pager so the student can answer them and then
 * submit the whole homework. The view is built once, and the homework id, starting page and status
 * are read from the host activity before the questions are fetched. dealData fills the shared
 * question list, counts unanswered questions into num and decides how the submit button looks. The
 * adapter's callback refreshes that count after each answer and pushes a per-question command to
 * the classroom. showDialog then uses num to word the confirmation, and TestConnect posts the
 * submission, pushes a homework command and asks the activity to switch to fragment 3.
 */
package com.mireto.teacher.fragment.shouke;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DialogUtils;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.FixedSpeedScroller;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.student.adapter.SKQuestionPagerAdapter;
import com.mireto.student.entity.CommitQueModel;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生作答的Fragment
 */
public class StuHWAnsFragment extends Fragment {
    private View view;
    private Context mContext;
    private StuSkActivity act;
    private ViewPager viewPager;
    private TextView tv_count,tv_last, tv_next,tv_right;
    private SKQuestionPagerAdapter reAdapter;
    List<QuestionModel> mQuestion = new ArrayList<>();
    private int position = 0;
    private Dialog loading;
    private String hid;  // 作业Id
    private int status;
    private NormalPopuwindow pop;
    private boolean isFirst = true;
    /**
     * Count of questions whose answer id is null; set by dealData and replaced by the adapter
     * callback, then read by showDialog.
     */
    private int num;  //未答题的数量

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a StuSkActivity, or this cast throws; initView and the submit flow read
        // their ids from it.
        act = (StuSkActivity) getActivity();
        mContext = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so initView and the first fetch run once per fragment
        // instance even if the view is requested again.
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_stu_hw_ans,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        viewPager = view.findViewById(R.id.edu_f_stu_viewpager);
        tv_last = view.findViewById(R.id.edu_f_stu_last_question);
        tv_count = view.findViewById(R.id.edu_f_stu_question_count);
        tv_next = view.findViewById(R.id.edu_f_stu_next_question);
        tv_right = view.findViewById(R.id.edu_f_stu_hw_tv_right);
        // The hid, position and status must be read before the adapter is built and getData runs,
        // because both use them.
        pop = new NormalPopuwindow(act);
        hid = act.getHid();
        position = act.getPosition();
        status = act.getStatus();
        setDuration();
        reAdapter = new SKQuestionPagerAdapter(act,hid);
        viewPager.setAdapter(reAdapter);
        // parentClick attaches its callback to reAdapter, so it has to run after the adapter is
        // created.
        parentClick();
        getData();
    }


    //设置viewPager左右滑动的速度
    private void setDuration() {
        Field mField;
        try {
            // Swaps the pager's private scroller field for a FixedSpeedScroller with a duration of
            // 200; if reflection fails, the stack trace is printed and the default scroller stays.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext, new AccelerateInterpolator());
            mScroller.setmDuration(200);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        // Without a network only a toast is shown and no loading dialog is created.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // Every exit path closes this dialog: a server error, a null parse result, an exception,
        // onError, or the end of dealData.
        loading = DialogUtils.createLoadingDialog(mContext, "加载中...");
        String url = "https://www.edu-platform.example/api/homework/getStudentHomework?hid="+hid+"&sid=" + SharedPreferencesUtil.getString(mContext, "userId");

        OkGo.<String>get(url)
                .cacheKey("QuestionGeneralFragment_questionList" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error){
                            DialogUtils.closeDialog(loading);
                            return;
                        }
                        try {
                            StudentAnswerInfo questionBean = Convert.fromJson(json,StudentAnswerInfo.class);
                            if (questionBean == null) {
                                DialogUtils.closeDialog(loading);
                            } else {
                                dealData(questionBean);
                            }

                        }catch (Exception e){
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


    private void dealData(StudentAnswerInfo questionBean){
        List<QuestionModel> list = questionBean.getQaListPage().getList();
        int i = 0;
        if (list != null && list.size()>0){
            mQuestion.clear();
            for (QuestionModel bean:list){
                // Null entries are skipped and are not counted as unanswered.
                if (bean == null){
                    continue;
                }
                mQuestion.add(bean);

                // An answered question sets the button label from status: below 2 it invites a
                // submit, otherwise it shows the homework as already submitted.
                if (bean.getaId() != null){
                    if (status  < 2){
                        tv_right.setText("提交");
                    }  else {
                        tv_right.setText("已提交");
                    }
                }else {
                    i = i+1;
                }
            }
            //如果全部未答题，进来就隐藏掉提交的按钮
            if (i == mQuestion.size()) {
                tv_right.setVisibility(View.GONE);
            }else {
                tv_right.setVisibility(View.VISIBLE);
            }

        }
        // If the list was null or empty, this stores 0 and leaves mQuestion as it was.
        num = i;

        reAdapter.setStatus(status);
        reAdapter.setDatas(mQuestion);
        // position comes from the activity, and false jumps there without the scroll animation.
        viewPager.setCurrentItem(position,false);
        setCount();
        DialogUtils.closeDialog(loading);
    }

    private void setCount(){
        if (mQuestion.isEmpty()){
            return;
        }
        // The counter is one-based; on page index 0 of 5 it shows "1/5", hides the previous button
        // and shows the next one.
        int i = viewPager.getCurrentItem()+1;
        tv_count.setText(i+"/"+mQuestion.size());
        if (mQuestion.size() == 1){
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        }else if (viewPager.getCurrentItem() == 0){
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.VISIBLE);
        }else  if (viewPager.getCurrentItem() == mQuestion.size()-1){
            tv_last.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        }else {
            tv_last.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.VISIBLE);
        }
    }

    private void parentClick(){
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap makes the pager focusable and focused, so arrowScroll can
                // page left or right from the pager itself.
                if (isFirst){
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
                if (isFirst){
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
                // Taps do nothing once status is 2 or more.
                if (status < 2){
                    showDialog();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Refreshing the counter on every scroll callback keeps it current for swipes as
                // well as button taps.
                setCount();
            }

            @Override
            public void onPageSelected(int position) {
                // Stopping the shared player on a page change keeps audio from one question from
                // playing over the next.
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
                // After an answer is saved, the unanswered count is rebuilt from the returned
                // qaList rather than adjusted by one.
                if (o instanceof CommitQueModel){
                    CommitQueModel model = (CommitQueModel) o;
                    // Any saved answer means something can be submitted, so the button is shown
                    // even if dealData hid it.
                    tv_right.setVisibility(View.VISIBLE);

                    int num = 0;
                    List<CommitQueModel.QueAnswerResult> datas = model.getQaList();
                    for (CommitQueModel.QueAnswerResult bean:datas){
                        if (bean.getaId() == null){
                            num = num+1;
                        }
                    }

                    StuHWAnsFragment.this.num = num;

                    // The per-question command carries the homework id and the question id and
                    // goes to the classroom in SpaceUtil.classRoomId.
                    Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "commitQuestion");
                    Remarks remarks = new Remarks();
                    remarks.setHomeworkId(hid);
                    remarks.setQuestionId(model.getId());
                    command.setRemarks(remarks);
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                    // Gson is built with HTML escaping off, so characters such as < and = in the
                    // payload are not turned into unicode escapes.
                    String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                    SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);

                }
            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here, rather than only stopping, frees the shared player when the fragment
        // goes away.
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().release();
        }
    }

    private void showDialog() {
        String showT = "";
        //如果显示为0个说明是做完没提交的
        if (num == 0){
            showT = "您已答完所有题目，确定提交吗？";
        }else if (num < mQuestion.size()){ //如果作答题没有答完
            int finish = mQuestion.size()-num;
            showT = "你完成了"+finish+"/"+mQuestion.size()+"题，确定提交？";
        }
        pop.setTitle(showT);
        pop.setLeft("继续答题");
        pop.setRight("确认提交");
        pop.showAtLocation(viewPager);
        // Only the right button, which confirms the submit, is wired here and starts the upload.
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                TestConnect();
            }
        });
    }

    private void TestConnect(){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        HttpParams params = new HttpParams();
        // The homework id and the stored user id are the only form fields sent.
        params.put("hid",hid);
        params.put("uid",SharedPreferencesUtil.getString(mContext,"userId"));
        OkGo.<String>post("https://www.edu-platform.example/api/homework/commitHomework")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error){
                            // On a server error the checkError call handles the message and
                            // nothing else changes.
                            return;
                        }

                        ToastUtil.showShortToast("提交作业成功");
                        // Hides the keyboard if the adapter still holds an answer input.
                        if (reAdapter.getEditText() != null){
                            SoftInputUtil.hideSoftInput(mContext,reAdapter.getEditText());
                        }

                        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "commitHomework");
                        Remarks remarks = new Remarks();
                        remarks.setHomeworkId(hid);
                        command.setRemarks(remarks);
                        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                        SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);

                        // Leaves the answer page for the activity's fragment 3, the same one the
                        // list opens for type 1 homework.
                        act.switchFragment(3);

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("提交作业失败");
                    }
                });
    }

}
