/*
 * Shows the signed-in user's feedback records in a pull-to-refresh list and lets a tapped record
 * be handed to the host activity. initView runs once from onCreateView: it builds the header, list
 * and adapter, registers with EventBus and calls initDatas. initDatas also runs on a pull-down and
 * on every FeedBackEvent. After each successful load it stores how many records already carry a
 * reply, keyed by the stored user name. Item taps and the back button both go through
 * ManagerComActivity, which must host this fragment.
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
import com.mireto.manager.adapter.SuggestAdapter;
import com.mireto.manager.entity.MaFeedBackInfo;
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

public class MaSuggestListFragment extends Fragment {
    private View view;
    private ImageView imv_back;
    private TextView tv_title;
    private ManagerComActivity act;
    private SmartRefreshLayout refresh;
    private SuggestAdapter adapter;
    private RecyclerView rv_list;
    /**
     * Shared with the adapter from construction and never reassigned, so each load clears and
     * refills this same instance.
     */
    private List<MaFeedBackInfo> datas = new ArrayList<>();
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a ManagerComActivity makes this cast throw ClassCastException; taps
        // and back rely on it.
        act = (ManagerComActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the kept view keeps initView, and so the EventBus registration, to once per
        // instance; a second registration of the same subscriber makes EventBus throw.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_suggest_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_suggest_list_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("反馈记录");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Load-more is off because the request carries no page parameter and returns the full list
        // at once.
        refresh.setEnableLoadmore(false);
        rv_list = (RecyclerView) view.findViewById(R.id.edu_f_suggest_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new SuggestAdapter(mContext, datas);
        rv_list.setAdapter(adapter);
        EventBus.getDefault().register(this);
        initDatas();
        setClick();
    }
    /**
     * Any FeedBackEvent on the default bus reloads the list, delivered on the main thread so the
     * adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(FeedBackEvent event) {
        initDatas();
    }
    private void initDatas() {
        // With no connection only a toast is shown, and both the rows and the stored reply count
        // stay as they were.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored userId the load ends silently.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        String url = "https://www.eduapp.example/api/" + "feedback/list?"+ "userId="+userId;
        // NO_CACHE sends every call to the network, so the reply count below is always taken from
        // fresh data.
        OkGo.<PageModel<List<MaFeedBackInfo>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<MaFeedBackInfo>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<MaFeedBackInfo>>> response) {
                        // A true result from checkError stops here, leaving the list and the
                        // stored count untouched.
                        boolean result = ConnectUtil.checkError(mContext, response.body(), "");
                        if (result) {
                            return;
                        }
                        List<MaFeedBackInfo> data = response.body().getList();
                        // On a null list nothing changes; an empty list clears the rows and stores
                        // a count of 0.
                        if (data != null) {
                            datas.clear();
                            datas.addAll(data);
                            adapter.setDatas(datas);
                            // Count the entries that already have a reply and store it per user
                            int now_content = 0;
                            for (MaFeedBackInfo info : data) {
                                // TextUtils.isEmpty skips both null and empty replies; for
                                // example, five records of which two have reply text give
                                // now_content 2.
                                if (!TextUtils.isEmpty(info.getReply())) {
                                    now_content++;
                                }
                            }
                            String userName = SharedPreferencesUtil.getString(mContext,"meinfo_userName");
                            // With stored user name u1 the count goes under key u1sC, so each user
                            // name keeps its own value, overwritten on every successful load.
                            SharedPreferencesUtil.putInt(mContext,userName + "sC",now_content);

                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<MaFeedBackInfo>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("获取失败");
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not close the activity; it asks the host to switch to its fragment
                // number 2.
                act.switchFragment(2);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                initDatas();
                // The indicator closes after a fixed 1000 ms delay, independent of when the
                // request above returns.
                refreshlayout.finishRefresh(1000);
            }
        });
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // Only a MaFeedBackInfo payload reacts. The record and a false flag are stored on
                // the activity before switchFragment(3), so both are set by the time that fragment
                // is shown.
                if(object instanceof MaFeedBackInfo){
                    act.setModel((MaFeedBackInfo) object);
                    act.setFlag(false);
                    act.switchFragment(3);
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
