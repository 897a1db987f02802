/*
 * Shows the user's notices in a list with pull-to-refresh. The first onCreateView builds the
 * header, binds the adapter to the shared datas list and fetches the notices for the stored user
 * id. A successful response replaces the list contents and switches between the list and a
 * placeholder text. Pulling down fetches again and ends the refresh animation after a fixed delay;
 * back closes the host activity.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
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
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.MeMsgBaseAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.MeMsgBase;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MeMessageFragment extends Fragment {

    private Context mContext;
    private View view;
    private MeCommonActivity act;
    private ImageView imv_back;
    private ListView lv_message;
    private LinearLayout ll_headview;
    private TextView tv_placeholder;
    private SmartRefreshLayout refresh;
    /**
     * The adapter receives this same list, which is cleared and refilled in place on each load.
     */
    private List<MeMsgBase> datas = new ArrayList<>();
    private MeMsgBaseAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts to MeCommonActivity, so another host throws ClassCastException.
        act = (MeCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the adapter setup and first request happen only once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_message, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_me_message_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("消息");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Load-more is off because the notices come back as one list; only pull-down refresh
        // remains.
        refresh.setEnableLoadmore(false);
        //占位的
        tv_placeholder = (TextView) view.findViewById(R.id.edu_f_tea_message_placeHolder);
        lv_message = (ListView) view.findViewById(R.id.edu_f_me_message_list);

        adapter = new MeMsgBaseAdapter(mContext, datas);
        lv_message.setAdapter(adapter);

        initDatas();

        setClick();
    }

    /**
     * 获取数据
     */
    private void initDatas() {
        // Offline or without a user id, the current list stays as it is; a pull-down refresh still
        // ends by its timer.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String url = "https://www.edu-app.example/api/user/getNotice?id=" + userId;
        // PageCallback parses the body into PageModel<List<MeMsgBase>> before onSuccess runs.
        OkGo.<PageModel<List<MeMsgBase>>>get(url)
                .cacheKey("MeMessageFragment_message" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<MeMsgBase>>>() {

                    @Override
                    public void onSuccess(Response<PageModel<List<MeMsgBase>>> response) {
                        // When checkError flags the body, the list and placeholder keep their
                        // previous state.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }

                        List<MeMsgBase> data = response.body().getList();
                        // Clearing first makes a refresh replace the rows rather than append them;
                        // a null or empty list shows the placeholder instead.
                        datas.clear();
                        if (data != null && !data.isEmpty()) {
                            datas.addAll(data);
                            lv_message.setVisibility(View.VISIBLE);
                            tv_placeholder.setVisibility(View.GONE);
                        } else {
                            lv_message.setVisibility(View.GONE);
                            tv_placeholder.setVisibility(View.VISIBLE);
                        }

                        // Gives the adapter the same list object again, after its contents
                        // changed.
                        adapter.setDatas(datas);
                    }

                    @Override
                    public void onCacheSuccess(Response<PageModel<List<MeMsgBase>>> response) {
                        // A cached response, if one is delivered, takes the same path as a network
                        // response.
                        onSuccess(response);
                    }


                });
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity without a result, unlike the back button on the profile
                // page.
                act.finish();
            }
        });


        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The animation ends 1000 ms later whether or not the request has finished; the
                // request keeps running and updates the list when it returns.
                refreshlayout.finishRefresh(1000);
            }
        });
    }



}
