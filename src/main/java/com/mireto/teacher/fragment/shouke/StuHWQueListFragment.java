/*
 * Shows a student's homework questions for the homework id the host activity holds, reloading them
 * from the server on every resume or whenever the fragment is shown again, and lets the student
 * open a question or submit the homework. initDatas refills the shared datas list, counts
 * unanswered questions into num, and sets the right button's label and visibility. dealData then
 * formats each question and passes the list to the adapter. The right button either opens the
 * answering screen or runs submitHW, which asks for confirmation before TestConnect posts the
 * submission and pushes a command to the classroom.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.student.adapter.StuASAdapter;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.util.ArrayList;
import java.util.List;

public class StuHWQueListFragment extends Fragment {

    /**
     * Set in onAttach by casting the host, so attaching this fragment to any activity other than
     * StuSkActivity throws ClassCastException.
     */
    private StuSkActivity act;
    private Context mContext;
    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    public List<QuestionModel> datas = new ArrayList<QuestionModel>();
    private View view;
    private StuASAdapter adapter;
    private ListView listview;
    private ImageView imv_back;
    private TextView tv_right;
    private NormalPopuwindow pop;
    /**
     * Read from the last loaded response; below 2 labels the button "提交", otherwise "已提交", and it
     * is passed to the activity before the answering screen opens.
     */
    private int status;
    /**
     * Number of questions with no answer id in the last successful load; used to word the submit
     * confirmation.
     */
    private int num;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (StuSkActivity) getActivity();
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view, so the layout is inflated and initView runs only once
        // even when the view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_sk_hw_general, container, false);
            initView();
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        initDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            //可见时刷新数据
            initDatas();

        }else{
            // Hiding the fragment stops the shared audio player so playback does not continue off
            // screen.
            if(InstancePlayer.getInstance() != null){
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView() {

        imv_back = (ImageView) view.findViewById(R.id.edu_v_sk_question_back);
        listview = (ListView) view.findViewById(R.id.edu_f_stu_gen_list);
        adapter = new StuASAdapter(mContext, datas);
        listview.setAdapter(adapter);

        tv_right = (TextView) view.findViewById(R.id.edu_f_stu_hw_tv_right);

        pop  = new NormalPopuwindow(act);

        setClick();
    }

    public void refreshData(){
        initDatas();
    }


    /**
     * 初始化网络数据
     */
    private void initDatas() {
        // When offline, a toast is shown and the list keeps whatever it showed before.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // The request needs both the stored user id and the activity's homework id; if either is
        // empty, the load is skipped without a message.
        if(TextUtils.isEmpty(userId)) return;

        String hid = act.getHid();
        if(TextUtils.isEmpty(hid)) return;

        String url = "https://www.edu-platform.example/api/homework/getStudentHomework" + "?hid=" + hid + "&sid=" + userId;

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String resultInfo = response.body();
                        boolean wrong = ConnectUtil.checkError(mContext, resultInfo, "请求失败");
                        if(wrong) return;

                        try {

                            StudentAnswerInfo info = Convert.fromJson(resultInfo, StudentAnswerInfo.class);
                            List<QuestionModel> list = info.getQaListPage().getList();

                            // Status is stored before the list check, so it updates even when the
                            // response holds no questions.
                            status = info.getStatus();
                            // A null or empty list leaves the previous rows, button state and num
                            // untouched.
                            if(list != null && list.size() > 0){

                                    datas.clear();
                                    // This local count shadows the field and is copied into it
                                    // only after the loop.
                                    int num = 0;
                                    for (QuestionModel e : list) {
                                        // Null entries are skipped and not counted, so num is
                                        // compared against the rows actually kept.
                                        if(e == null){
                                            continue;
                                        }
                                        datas.add(e);
                                        // A question without an answer id counts as unanswered.
                                        // For example, with 5 questions, 2 answered and status 1,
                                        // the label becomes "提交" and num becomes 3.
                                        if(e.getaId() == null){
                                            num++;
                                        }else{
                                            if(status < 2){
                                                tv_right.setText("提交");
                                            }else{
                                                tv_right.setText("已提交");
                                            }

                                        }
                                    }
                                    // The button is hidden only when no question has an answer.
                                    // For example, 3 questions that are all unanswered give num 3,
                                    // which equals size 3, so the button is GONE.
                                    if(num == datas.size()){
                                        tv_right.setVisibility(View.GONE);
                                    }else{
                                        tv_right.setVisibility(View.VISIBLE);
                                    }
                                    StuHWQueListFragment.this.num = num;
                                    dealData();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void dealData() {
        for (QuestionModel child : datas) {
            // Each question is passed through SpannerUtil together with the adapter before the
            // adapter receives the list.
            SpannerUtil.dealContent(mContext, child, adapter);
        }
        adapter.setDatas(datas);

    }

    /**
     * 界面中各个控件的点击事件处理
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(1);
            }
        });



        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The adapter reports the tapped row as an Integer. The position and status are
                // stored on the activity before switching to screen 4, so that screen can read
                // them.
                if(o instanceof Integer){
                    int position = Integer.valueOf(o.toString());
                    act.setPosition(position);
                    act.setStatus(status);
                    act.switchFragment(4);
                }
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_right.getText().toString();
                // Only when the label reads "开始答题" does the button go to screen 4 without setting
                // a position; any other label starts submission.
                if(TextUtils.equals("开始答题",text)){
                    act.setStatus(status);
                    act.switchFragment(4);
                }else{
                    submitHW();
                }

            }
        });

    }

    private void submitHW() {

        String msg = "";
        // Uses the count from the last load. For example, num 2 produces "您还有2道题未交，确定提交吗？".
        if(num == 0){
            msg = "您已答完所有题目，确定提交吗？";
        }else{
            msg = "您还有"+num+"道题未交，确定提交吗？";
        }

        pop.setTitle(msg);
        pop.setLeft("取消");
        pop.setRight("确定");
        pop.showAtLocation(view);
        // Only the confirm button triggers the upload; the cancel side has no callback here.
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

        HttpParams params = new HttpParams();
        params.put("hid", act.getHid());
        params.put("uid", SharedPreferencesUtil.getString(mContext, "userId"));

        OkGo.<String>post("https://www.edu-platform.example/api/homework/commitHomework")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String info = response.body();
                        boolean wrong = ConnectUtil.checkError(mContext, info, "请求失败");
                        if(wrong) return;

                        Convert.fromJson(info, StudentAnswerInfo.class);
                        ToastUtil.showShortToast("提交作业成功");
                        // After a successful submit, a command tagged homework/commitHomework with
                        // the current time and this homework id is wrapped with
                        // SpaceUtil.classRoomId and pushed to the homework command destination.
                        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "commitHomework");
                        Remarks remarks = new Remarks();
                        remarks.setHomeworkId(act.getHid());

                        command.setRemarks(remarks);
                        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        String content = gson.toJson(echoModel);
                        SpaceUtil.pushMessage("/app/teaching/homework/command", content);

                        // The activity returns to screen 1 only after the push, so a failed
                        // request leaves the student on this list.
                        act.switchFragment(1);

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        // Any request error only shows a failure toast; nothing is retried.
                        ToastUtil.showShortToast("提交作业失败");
                    }
                });
    }


}
