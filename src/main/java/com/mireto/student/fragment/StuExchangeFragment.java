/*
 * Shows the comment thread of the homework whose id the host StuHWGeneralActivity supplies, and
 * lets the student post to it. initDatas fetches the list and dealData copies it into the list the
 * adapter displays. Tapping the input row opens a SpaceInputPop, whose text callback feeds
 * addComment; a successful post and a pull-down refresh both call initDatas again. onAttach must
 * run before onCreateView, because initView and every request read the stored activity and
 * context.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.view.SpaceInputPop;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.adapter.CommentAdapter;
import com.mireto.student.entity.CommentModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class StuExchangeFragment  extends Fragment {
    /**
     * Inflated once and kept, so a second onCreateView returns the same view and does not run
     * initView again.
     */
    private View view;
    private Context mContext;
    /**
     * The list object handed to the adapter; dealData refills it in place rather than replacing
     * it.
     */
    private List<CommentModel> datas = new ArrayList<>();
    private  CommentAdapter  adapter;
    private ListView listView;
    /**
     * Set by a cast in onAttach, so attaching this fragment to any other activity throws
     * ClassCastException.
     */
    private  StuHWGeneralActivity  act;
    private LinearLayout ll_input;//输入框
    private SpaceInputPop inputPop;
    private SmartRefreshLayout refresh;// 刷新控件

    public void onAttach(Context context) {
        super.onAttach(context);
        act = (StuHWGeneralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_answer_exchange, container, false);
            initView();
        }
        return view;
    }

    private void initView(){
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // With load-more off, pull-down refresh is the only gesture that reloads the list.
        refresh.setEnableLoadmore(false);
        listView = view.findViewById(R.id.edu_f_me_contact_list);
        adapter = new CommentAdapter(mContext, datas);
        listView.setAdapter(adapter);
        ll_input = view.findViewById(R.id.edu_f_me_ll_input);
        inputPop = new SpaceInputPop(act);
        initDatas();
        setClick();
    }

    private void initDatas(){
        // When offline, the user gets a toast, no request is sent, and the list keeps its current
        // rows.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String hid = act.getHid();
        String url = "https://www.edu-platform.example/api/homeworkComment/getHomeworkCommentsByHomeworkId?homework_id="+hid;//获取评论
        // CacheMode.NO_CACHE sends every call to the network, so each refresh fetches the thread
        // again.
        GetRequest<PageModel<List<CommentModel>>> request = OkGo.<PageModel<List<CommentModel>>>get(url)
                .cacheKey("StuExchangeFragment"+"_message"+SharedPreferencesUtil.getString(mContext,"userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new PageCallback<PageModel<List<CommentModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<CommentModel>>> response) {
                // checkError is given an empty message here; on error the callback returns and the
                // shown list is left as it was.
                boolean isError = ConnectUtil.checkError(mContext, response.body(), "");
                if (isError) {
                    return;
                }
                List<CommentModel> commentModels = response.body().getList();
                dealData(commentModels);
            }
        });

    }
    /**
     * Clears and then refills the shared list, so after a fetch that returns three comments the
     * adapter shows exactly those three.
     */
    private void  dealData(List<CommentModel> comments){
        datas.clear();
        datas.addAll(comments);
        adapter.setDatas(datas);
    }

    /**
     * Posts the text with the homework id, the stored userId and type 1; when offline it only
     * shows a toast.
     */
    private  void  addComment(String comment){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        HttpParams params = new HttpParams();
        params.put("homework_id", act.getHid());
        params.put("content", comment);
        params.put("user_id",SharedPreferencesUtil.getString(mContext,"userId"));
        params.put("type",1);
        PostRequest<String> request = OkGo.<String>post("https://www.edu-platform.example/api/homeworkComment/addHomeworkComment")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // Unlike the load call, a failed post passes a failure message to checkError.
                boolean isError = ConnectUtil.checkError(mContext, body, "发送失败");
                if (isError) {
                    return;
                }
                // A reply that parses to a comment triggers a full reload rather than appending
                // that comment locally.
                CommentModel commentModel = Convert.fromJson(body, CommentModel.class);
                if (commentModel !=null){
                    initDatas();
                }
            }
        });
    }
    private void setClick(){
        ll_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's target is set on every tap, before it is shown over this fragment's
                // view.
                inputPop.setTarget("Raw");
                inputPop.showAtLocation(view);
            }
        });
        inputPop.setReplyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object variable) {
                // Only String payloads are posted, so other callback values are ignored.
                if (variable instanceof String){
                    String content = variable.toString();
                    addComment(content);
                }
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The header is closed after 1000 ms whether or not the request started by
                // initDatas has finished.
                refreshlayout.finishRefresh(1000);
            }
        });
    }
}
