/*
 * Shows the signed-in user's help questions and answers in a pull-to-refresh list, loaded from the
 * server by user id. onCreateView inflates the layout once. initView then wires the header, list
 * and adapter, registers with EventBus and starts the first load. initDatas is the single loading
 * path, reached from that first load, from a pull-down and from any FeedBackEvent. Each question
 * is rewrapped as a MaFeedBackInfo in the datas list the adapter was built with, and the bus
 * registration is released in onDestroy.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.adapter.PadSuggestAdapter;
import com.mireto.manager.entity.MaFeedBackInfo;
import com.mireto.manager.entity.MaNomalQueInfo;
import com.mireto.parent.entity.FeedBackEvent;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaSugNormalListFragment extends Fragment {
    private View view;
    private ImageView imv_back;
    private TextView tv_title;
    private SmartRefreshLayout refresh;
    private ManagerComActivity act;
    private PadSuggestAdapter adapter;
    private RecyclerView rv_list;
    /**
     * Shared with the adapter from construction and never reassigned, so loads clear and refill
     * this same instance.
     */
    private List<MaFeedBackInfo> datas = new ArrayList<>();
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ManagerComActivity or this cast throws ClassCastException; the back
        // button later finishes it.
        act = (ManagerComActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept and returned again when the fragment's view is recreated, so initView
        // and its EventBus registration run once per instance; registering the same subscriber
        // twice makes EventBus throw.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_suggest_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_suggest_list_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("常见问题");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-down refresh is used, since the whole list comes back from one request.
        refresh.setEnableLoadmore(false);
        rv_list = (RecyclerView) view.findViewById(R.id.edu_f_suggest_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new PadSuggestAdapter(mContext, datas);
        rv_list.setAdapter(adapter);
        EventBus.getDefault().register(this);
        initDatas();
        setClick();
    }
    /**
     * Any FeedBackEvent on the default bus triggers a full reload, delivered on the main thread so
     * the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(FeedBackEvent event) {
        initDatas();
    }
    private void initDatas() {
        // With no connection the user only sees a toast and the current rows stay as they were.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // A missing or empty stored userId ends the load silently, with no toast.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        String url = "https://www.eduapp.example/api/" + "sys/help/list?"+ "userId=" + userId;
        // NO_CACHE makes each call go to the network, so every refresh shows the server's current
        // list.
        OkGo.<PageModel<List<MaNomalQueInfo>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<MaNomalQueInfo>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<MaNomalQueInfo>>> response) {
                        // When checkError returns true the response is not used and the list is
                        // left unchanged.
                        boolean result = ConnectUtil.checkError(mContext, response.body(), "");
                        if (result) {
                            return;
                        }
                        List<MaNomalQueInfo> data = response.body().getList();
                        // A null list keeps the previous rows, while an empty list clears them.
                        if (data != null) {
                            datas.clear();
                            // Wrap each question/answer into the item type the adapter shows
                            for (MaNomalQueInfo info : data) {
                                MaFeedBackInfo model = new MaFeedBackInfo(info.getCreateDate(), info.getQuestion(), info.getAnswer());
                                datas.add(model);
                            }
                            adapter.setDatas(datas);
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<MaNomalQueInfo>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("获取失败");
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity rather than switching fragments.
                act.finish();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                initDatas();
                // The indicator closes after a fixed 1000 ms delay, whether or not the request
                // above has answered yet.
                refreshlayout.finishRefresh(1000);
            }
        });
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {

            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
