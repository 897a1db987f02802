/*
 * Lists the teacher's homework for the current classroom and opens one for the class. initDatas
 * fetches the whole list for the teacher and classroom from the host activity and replaces the
 * adapter's contents. A pull to refresh or refreshData runs the same load again. Tapping an item
 * pushes an "open" command through SpaceUtil, stores the homework id on the activity and switches
 * fragments. Two buttons switch to other fragments.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.adapter.SKHWAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.SKHwModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表
 */

public class SKHWListlFragment extends Fragment {
    private Context mContext;
    private ShoukeActivity act;
    private View view;
    private SKHWAdapter adpater;
    /**
     * Shared with the adapter, which receives this same list. It is cleared and refilled on each
     * load instead of being replaced.
     */
    private List<SKHwModel> datas = new ArrayList<>();
    private RecyclerView rv_list;
    private SmartRefreshLayout refresh;
    private TextView tv_ass;
    private TextView tv_card;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a ShoukeActivity.
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so initView and the first load run only once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_sk_hw_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Load-more is off because each request fetches the full list on one page.
        refresh.setEnableLoadmore(false);
        rv_list = view.findViewById(R.id.edu_f_rv_sk_general);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adpater = new SKHWAdapter(mContext, datas, true);
        adpater.setEmptyMsg("暂无课堂作业");
        rv_list.setAdapter(adpater);
        tv_ass = view.findViewById(R.id.edu_f_sk_tv_question);
        tv_ass.setText("题库\n出题");
        tv_card = view.findViewById(R.id.edu_f_sk_tv_card);
        // The adapter is created before initDatas, because the load sets its loading state and
        // data.
        initDatas();
        setClick();
    }

    private void initDatas() {
        // Without a network connection, a stored user id and a classroom id, nothing is requested
        // and the list keeps what it shows.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (TextUtils.isEmpty(act.getClassRoomId())) {
            return;
        }
        String url = "https://www.edu-platform.example/api/classroom/getListByTeacher?userId=" + userId
                + "&classroomId=" + act.getClassRoomId() + "&type=100&pageNo=1&pageSize=-1";
        // The loading indicator stays on until the request succeeds or fails; both callbacks turn
        // it off.
        adpater.setShowLoading(true);
        OkGo.<PageModel<List<SKHwModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SKHwModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SKHwModel>>> response) {
                        adpater.setShowLoading(false);
                        // On an error response the list is emptied, so entries from an earlier
                        // load are not left on screen.
                        boolean error  = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            datas.clear();
                            adpater.setDatas(datas);
                            return;
                        }
                        List<SKHwModel> data = response.body().getList();
                        datas.clear();
                        // A null or empty list leaves datas empty, and the adapter then shows its
                        // empty message.
                        if (data != null && !data.isEmpty()) {
                            datas.addAll(data);
                        }
                        adpater.setDatas(datas);
                        adpater.setShowLoading(false);
                    }
                    @Override
                    public void onError(Response<PageModel<List<SKHwModel>>> response) {
                        super.onError(response);
                        datas.clear();
                        adpater.setDatas(datas);
                        adpater.setShowLoading(false);
                    }
                });
    }


    private void setClick() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The refresh indicator closes after a fixed delay of 1000, whether or not the
                // request has returned yet.
                refreshlayout.finishRefresh(1000);
            }
        });

        adpater.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Callbacks with anything other than an SKHwModel are ignored.
                if (o instanceof SKHwModel) {
                    SKHwModel model = (SKHwModel) o;
                    Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "open");
                    Remarks mRemarks = new Remarks();
                    mRemarks.setHomeworkId(model.getId());
                    command.setRemarks(mRemarks);
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();//不转化html字符
                    String objStr = gson.toJson(echoModel);
                    SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);
                    // The id is stored before switching, so the homework fragment's getHid returns
                    // this homework when it loads.
                    act.setHid(model.getId());
                    act.switchFragment(5);
                }
            }
        });

        // The label is set in initView, and the click only asks the activity to switch fragments.
        tv_ass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(3);
            }
        });

        tv_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(4);
            }
        });
    }

    /**
     * Reloads the list on demand. It relies on initView having created the adapter.
     */
    public void refreshData() {
        initDatas();
    }
}
