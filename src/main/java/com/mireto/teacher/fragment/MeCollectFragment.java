/*
 * Shows the current user's favorites as a list fetched from the server by the userId stored in
 * SharedPreferences. The layout is inflated once. initView sets up the header and list, registers
 * with EventBus and starts the first load. Each RefreshEvent reloads the list on the main thread,
 * and the fragment unregisters in onDestroy. A LoadingHintView shows progress or an empty state,
 * or is cancelled, depending on the response.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.CollectAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.CollectParent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *功能描述: 个人--我的收藏
 */
public class MeCollectFragment extends Fragment {
    private Context mContext;
    private View view;
    private ImageView imv_back;
    private RecyclerView lv_collect;
    private CollectAdapter adapter;
    /**
     * Filled in place on each successful load and then passed to the adapter.
     */
    private List<CollectParent> datas = new ArrayList<>();
    private LoadingHintView loading;
    /**
     * The cast throws ClassCastException unless the host is a MeCommonActivity. It serves as the
     * adapter's context and is finished by the back button.
     */
    private MeCommonActivity act;
    private LinearLayout ll_headview;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act= (MeCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initView run once per fragment instance, so the EventBus registration in
        // initView happens only once.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_collect, container, false);
            initView();
        }
        return view;
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so initDatas can touch the views. Each event
     * reloads the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        initDatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view and the registration outlive onDestroyView, so unregistering waits until
        // onDestroy.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        ll_headview=(LinearLayout)view.findViewById(R.id.edu_f_me_collect_head);
        TextView tv_title=(TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("收藏");
        imv_back=(ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        // Pads the header by the status bar height.
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        loading= (LoadingHintView) view.findViewById(R.id.edu_f_me_collect_loading);
        lv_collect = (RecyclerView) view.findViewById(R.id.edu_f_space_reply_list);
        adapter = new CollectAdapter(act);
        lv_collect.setLayoutManager(new LinearLayoutManager(mContext));
        lv_collect.setAdapter(adapter);
        // Registration comes before the first load, so refresh events are received from the first
        // request on.
        EventBus.getDefault().register(this);
        initDatas();
        setClick();
    }

    private void initDatas() {
        // Offline: shows a toast and returns before showing the loading view.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        loading.show();
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // userId is appended to the query string as read, with no encoding.
        String url = "https://www.edu-app.example/api/user/getResourceFavoriteTypeList" + "?" + "userId=" + userId;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String jsonStr = response.body();
                        // If checkStatus reports an error, the loading view is cancelled and the
                        // list is left as it was.
                        boolean isError = ConnectUtil.checkStatus(mContext, jsonStr, "请求失败");
                        if (isError)  {
                            loading.cancle();
                            return;
                        }

                        List<CollectParent> collectParents = Convert.jsonToList(jsonStr, CollectParent[].class);
                        // A null or empty result shows the no-data state but does not clear datas,
                        // so the adapter keeps any earlier items.
                        if (collectParents == null || collectParents.isEmpty()) {
                            loading.showNoData();
                        } else {
                            // Replaces the old items in place, then hands the same list to the
                            // adapter.
                            datas.clear();
                            datas.addAll(collectParents);
                            adapter.setDatas(datas);
                            loading.cancle();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Cancels the loading view so it does not keep showing after a failed
                        // request; the list is unchanged.
                        super.onError(response);
                        loading.cancle();
                    }

                });
    }

    /**
     * The back arrow finishes the host activity.
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
    }


}
