/*
 * Top-level counterpart for the AgentActivity host: lists the areas or schools from a single
 * dispatch query, with their total, narrowed by a search keyword. The query takes only filterName,
 * with no region type or id. initView builds the list and sends an empty-filter load; setClick
 * lets refresh, the search key and a 500 ms debounced watcher resend it with the trimmed text.
 * requestSeq numbers each call, so only the newest successful reply rewrites the datas list shared
 * with the adapter, and row taps open AgentCommonActivity one level down.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.AgentCommonActivity;
import com.mireto.manager.adapter.AgentCountAdapter;
import com.mireto.manager.entity.AreaModel;
import com.mireto.manager.entity.AreaTotal;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 直管地区代理和学校统计
 */

public class AgentCountFragment extends Fragment {

    private View view;
    private AgentActivity act;
    private Context mContext;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_count;
    private TextView tv_count;
    private EditText searchView;

    /**
     * The same list object the adapter was built with; onSuccess clears and refills it in place.
     */
    private List<AreaModel> datas = new ArrayList<>();
    private AgentCountAdapter adapter;
    /**
     * Raised on each initDatas call, offline ones included, so any reply to an earlier call is
     * discarded.
     */
    private int requestSeq;//最近一次列表请求的序号

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host other than AgentActivity makes this cast throw ClassCastException.
        this.act = (AgentActivity) getActivity();
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached view: setup, listeners and the first load happen once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_agent_count, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        searchView = (EditText) view.findViewById(R.id.edu_f_count_search);
        searchView.setHint("输入地区名称");
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Pull-down refresh only; the full list arrives in one request.
        refresh.setEnableLoadmore(false);
        rv_count = (RecyclerView) view.findViewById(R.id.edu_f_agent_count_list);
        rv_count.setLayoutManager(new LinearLayoutManager(act));
        rv_count.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new AgentCountAdapter(mContext, datas);
        // Loading stays on until a reply, an error or a missing network turns it off.
        adapter.setShowLoading(true);
        rv_count.setAdapter(adapter);
        tv_count = (TextView) view.findViewById(R.id.edu_f_agent_tv_num);
        initDatas("");
        setClick();
    }

    private void initDatas(String keyword) {
        final int seq = ++requestSeq;
        // With no network, nothing is sent and the current rows stay visible.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }
        // No region parameter is sent. Uri.encode keeps a keyword with spaces or non-ASCII
        // characters as a single query value, and an empty keyword sends an empty filterName.
        String url = "https://www.learnhub.example/api/stats/user/dist/dispatch?filterName=" + Uri.encode(keyword);
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stale reply check: if a search (seq 2) starts before the first load (seq
                        // 1) answers, the seq 1 reply is skipped here.
                        if (seq != requestSeq) {
                            return;
                        }
                        adapter.setShowLoading(false);
                        String json = response.body();
                        // An error reply leaves the list and the total untouched.
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (!error) {
                            AreaTotal areaTotal = Convert.fromJson(json, AreaTotal.class);
                            if (areaTotal != null) {
                                List<AreaModel> list = areaTotal.getDatas();
                                // Clearing comes before the emptiness check, so an empty result
                                // empties the list while the hint keeps its previous text.
                                datas.clear();
                                if (list != null && !list.isEmpty()) {
                                    datas.addAll(list);
                                    // Type "1" in the first row switches the hint to the
                                    // school-name prompt; any other type restores the area-name
                                    // prompt.
                                    if (TextUtils.equals(list.get(0).getType(), "1")) {
                                        searchView.setHint("输入学校名称");
                                    } else {
                                        searchView.setHint("输入地区名称");
                                    }
                                }
                                adapter.setDatas(datas);
                                // Prefixing "" passes a String, so setText prints the value; an
                                // int on its own would be read as a resource ID.
                                tv_count.setText("" + areaTotal.getTotal());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // No sequence check here: any failed call shows the toast and ends
                        // loading, and the list is kept.
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        adapter.setShowLoading(false);
                    }
                });
    }

    private void setClick() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The current search text is reused, trimmed, so a field of only spaces sends an
                // empty keyword.
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    initDatas(keyword);
                } else {
                    initDatas("");
                }
                // The refresh indicator closes after one second, independently of when the reply
                // lands.
                refreshlayout.finishRefresh(1000);
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String keyword = searchView.getText().toString().trim();
                        initDatas(keyword);
                    } else {
                        initDatas("");
                    }
                    // Consuming the search key keeps the editor from running a default action for
                    // it.
                    return true;
                }
                return false;
            }
        });

        // Held in one variable so each edit can cancel the exact Runnable it posted before.
        final Runnable delayRun = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    initDatas(keyword);
                } else {
                    initDatas("");
                }
            }
        };
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the 500 ms wait, so a quick burst such as "a", "b", "c"
                // produces one request for "abc" once typing pauses.
                if (delayRun != null) {
                    handler.removeCallbacks(delayRun);
                }
                handler.postDelayed(delayRun, 500);
            }
        });
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof AreaModel) {
                    AreaModel entity = (AreaModel) object;
                    String type = entity.getType();
                    String id = entity.getId();
                    String name = entity.getName();
                    // Rows of any type other than "1" open AgentCountChildFragment with type, id
                    // and name, which uses them to pick its endpoint. Type "1" rows open
                    // AgentStatisFragment with id and name only.
                    if (!TextUtils.equals(type, "1")) {
                        Intent intent = new Intent(mContext, AgentCommonActivity.class);
                        intent.putExtra("fragment", "AgentCountChildFragment");
                        intent.putExtra("type", type);
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, AgentCommonActivity.class);
                        intent.putExtra("fragment", "AgentStatisFragment");
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels a pending debounced search, so no request starts after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created during construction on the constructing thread's Looper, before setClick posts to
     * it.
     */
    private Handler handler = new Handler();

    /**
     * Lets another class hide the keyboard bound to the search field; searchView is set in
     * initView, so call this only after onCreateView.
     */
    public void hideSoftKeyboard() {
        SoftInputUtil.hideSoftInput(mContext, searchView);
    }
}
