/*
 * Shows the student's view of one homework: its description, its question list and a header button
 * that starts, submits or reports the work. initDatas fetches the homework for the activity's hid
 * and the stored userId, fills the activity-owned list act.datas, stores the count of unanswered
 * questions with act.setNum and picks the button text from the answers and status. It reloads on
 * every resume and whenever the fragment is shown again. Questions and the header button open
 * QuestionPaperActivity. Submitting goes through a confirmation popup, then TestConnect, which
 * commits the homework, posts a RefreshMixEvent and closes the activity.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.student.activity.QuestionPaperActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.adapter.StuASAdapter;
import com.mireto.student.entity.RefreshMixEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StuHWGeneralFragment extends Fragment {
    private View view;
    private Context mContext;
    private StuASAdapter adapter;
    private ListView listview;
    /**
     * Owns the question list and unanswered count that this fragment writes and the adapter reads.
     */
    private StuHWGeneralActivity act;
    private  NormalPopuwindow pop;
    private LinearLayout ll_headview;
    private  TextView tv_content,tv_right;
    private  ImageView imv_back;
    /**
     * Taken from the last successful load; below 2 the button offers submission, and from 2 up it
     * reads as submitted and taps do nothing.
     */
    private  int status;//作业状态

    /**
     * Stores the activity and context that initView and every request need, since this runs before
     * onCreateView.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (StuHWGeneralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and wire the views only on the first call; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_hw_general, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again each time the fragment comes back to the foreground, for example after
        // QuestionPaperActivity closes.
        initDatas();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        }else {
            // Hiding the fragment stops the shared player when an instance exists.
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView(){
        ll_headview = view.findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("作业");
        // Starting text; initDatas replaces it once any loaded question carries an answer id.
        tv_right.setText("开始答题");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        tv_content = view.findViewById(R.id.edu_f_hw_general_content);
        listview = view.findViewById(R.id.edu_f_stu_gen_list);
        // The adapter is built on the activity's list, so refilling act.datas and calling setDatas
        // updates what is displayed.
        adapter = new StuASAdapter(mContext,act.datas);
        listview.setAdapter(adapter);
        pop = new NormalPopuwindow(act);
        setClick();
    }

    private  void initDatas(){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String hid = act.getHid();
        String url = "https://www.edu-platform.example/api/homework/getStudentHomework?hid="+hid+"&sid="+SharedPreferencesUtil.getString(mContext,"userId");//获取作业详情
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheKey("QuestionGeneralFragment"+"_questionList"+SharedPreferencesUtil.getString(mContext,"userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                boolean isError = ConnectUtil.checkError(mContext, body, "请求失败");
                if (isError) {
                    return;
                }
                // Any failure while reading the reply, such as a null list page, is only printed,
                // and the screen keeps its previous content.
                try {
                    StudentAnswerInfo answerInfo = Convert.fromJson(body, StudentAnswerInfo.class);
                    String content = answerInfo.getContent();
                    // An empty description leaves the earlier text in place.
                    if (!TextUtils.isEmpty(content)){
                        tv_content.setText(content);
                    }
                    List<QuestionModel> models = answerInfo.getQaListPage().getList();
                    status = answerInfo.getStatus();
                    // A null or empty question list leaves act.datas, the count and the button
                    // text unchanged.
                    if (models!=null && models.size()>0){
                        act.datas.clear();
                        // Counts questions without an answer id; with five questions of which
                        // three have one, num ends at 2 and the button reads submit or submitted
                        // depending on status.
                        int num = 0;
                        for (QuestionModel model :models){
                            // Null entries are neither stored nor counted as unanswered.
                            if (model==null){
                                continue;
                            }
                            act.datas.add(model);
                            if (model.getaId() !=null){
                                if (status<2){
                                    tv_right.setText("提交作业");
                                }else {
                                    tv_right.setText("已提交");
                                }
                            }else {
                                num = num +1;
                            }
                        }
                        act.setNum(num);
                        dealData();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs SpannerUtil.dealContent on each question with the adapter before the adapter gets the
     * list.
     */
    private  void  dealData(){
        for (QuestionModel model :act.datas){
            SpannerUtil.dealContent(mContext, model, adapter);
        }
        adapter.setDatas(act.datas);
    }
    private  void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object variable) {
                if (variable instanceof Integer){
                    // The adapter reports a tapped row as an Integer, which is passed on as the
                    // starting position.
                    int position = Integer.valueOf(variable.toString());
                    Intent intent = new Intent();
                    intent.setClass(mContext, QuestionPaperActivity.class);
                    intent.putExtra("hid", act.getHid());
                    intent.putExtra("position",position);
                    intent.putExtra("status",status);
                    mContext.startActivity(intent);
                }
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text acts as the state. "开始答题" opens the paper from the start; any
                // other text leads to the submit confirmation while the homework is not yet submitted.
                if (TextUtils.equals("开始答题",tv_right.getText().toString())){
                    Intent intent = new Intent();
                    intent.setClass(mContext, QuestionPaperActivity.class);
                    intent.putExtra("hid", act.getHid());
                    intent.putExtra("status",status);
                    mContext.startActivity(intent);
                }else if (status<2){
                    submitHW();
                }

            }
        });
    }

    /**
     * The prompt uses the count from the last load: 0 gives the all-answered message, and 2 gives
     * one naming 2 unanswered questions.
     */
    private  void submitHW(){
        String title = "";
        int num = act.getNum();
        if (num==0){
            title = "您已答完所有题目，确定提交吗？";
        }else {
            title = "您还有"+num+"道题未交，确定提交吗？";
        }
        pop.setTitle(title);
        pop.setLeft("取消");
        pop.setRight("确定");
        pop.showAtLocation(view);
        // Only the right-hand confirm button leads to the commit request; cancel sends nothing.
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                TestConnect();
            }
        });
    }

    /**
     * Commits the homework by posting hid and the stored userId; when offline it only shows a
     * toast.
     */
    private void TestConnect() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        HttpParams params = new HttpParams();
        params.put("hid", act.getHid());
        params.put("uid", SharedPreferencesUtil.getString(mContext,"userId"));
        PostRequest<String> request = OkGo.<String>post("https://www.edu-platform.example/api/homework/commitHomework")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                boolean isError = ConnectUtil.checkError(mContext, body, "请求失败");
                if (isError) {
                    return;
                }
                // The parsed result is not kept; only a reply that passes checkError reaches the
                // success toast.
                Convert.fromJson(body, StudentAnswerInfo.class);
                ToastUtil.showShortToast("提交作业成功");
                 // Tells listeners to refresh, then closes the activity, which also removes this
                 // fragment.
                 EventBus.getDefault().post(new RefreshMixEvent(true,0));
                act.finish();
            }

            @Override
            public void onError(Response<String> response) {
                // On a transport error the failure toast is shown and the screen stays open, so
                // the user can confirm again.
                super.onError(response);
                ToastUtil.showShortToast("提交作业失败");
            }
        });
    }

}
