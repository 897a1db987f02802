/*
 * Shows a searchable, pull-to-refresh list of areas or schools below one region, with their total,
 * for the region whose type, id and name arrive as extras from the host AgentCommonActivity.
 * initView wires the views and sends the first initDatas call. Refresh, the search key and a 500
 * ms debounced text watcher all call initDatas again with the trimmed search text. Each call is
 * numbered through requestSeq, so only the newest successful reply fills the datas list the
 * adapter shows. Tapping a row opens a new AgentCommonActivity, either this fragment one level
 * deeper or AgentStatisFragment for type "1" rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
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
 * 区县以下地代理和学校统计
 */

public class AgentCountChildFragment extends Fragment {

    private Context mContext;
    private AgentCommonActivity act;
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_count;
    private TextView tv_count;
    private EditText searchView;

    /**
     * The adapter is built with this same list object; each accepted reply clears and refills it
     * in place rather than replacing it.
     */
    private List<AreaModel> datas = new ArrayList<>();
    private AgentCountAdapter adapter;

    /**
     * Compared as text; any value other than "2", "3" or "4" makes initDatas send no request at
     * all.
     */
    private String type;//类型，2：地级市代表 ，3：区县级代表 ，4：学校类型
    private String id;//选中的地区ID
    /**
     * Incremented on every initDatas call, even offline or when no URL fits the type, so an
     * earlier reply that arrives late is dropped.
     */
    private int requestSeq;//最近一次列表请求的序号

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AgentCommonActivity, or this cast throws ClassCastException.
        this.act = (AgentCommonActivity) getActivity();
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView, the first load and the listeners are set up
        // only once per fragment instance, even if onCreateView runs again.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_agent_count, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_agent_header);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        ll_headview.setVisibility(View.VISIBLE);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-down refresh is used; the whole list comes back in one request, with no
        // paging.
        refresh.setEnableLoadmore(false);
        searchView = (EditText) view.findViewById(R.id.edu_f_count_search);
        searchView.setHint("输入地区名称");
        rv_count = (RecyclerView) view.findViewById(R.id.edu_f_agent_count_list);
        rv_count.setLayoutManager(new LinearLayoutManager(act));
        rv_count.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new AgentCountAdapter(mContext, datas);
        // Loading stays on until a reply, an error, a missing network or an unknown type turns it
        // off.
        adapter.setShowLoading(true);
        rv_count.setAdapter(adapter);

        tv_count = (TextView) view.findViewById(R.id.edu_f_agent_tv_num);
        // Read before initDatas, which needs type and id to build its URL.
        type = act.getDataIntent().getStringExtra("type");
        id = act.getDataIntent().getStringExtra("id");
        String name = act.getDataIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            tv_title.setText(name);
        } else {
            tv_title.setText("");
        }
        // The first load sends an empty filterName.
        initDatas("");
        setClick();
    }

    private void initDatas(String keyword) {

        final int seq = ++requestSeq;
        // When offline, a toast is shown, loading ends and no request goes out; rows already shown
        // stay.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }
        // Types "2" and "3" query the area endpoint and "4" the school endpoint, each scoped by
        // the selected region id. Uri.encode escapes the keyword, so a name with spaces or Chinese
        // characters stays one query value.
        String url;
        if (TextUtils.equals(type, "2")) {
            url = "https://www.learnhub.example/api/stats/user/dist/area?areaId=" + id + "&filterName=" + Uri.encode(keyword);
        } else if (TextUtils.equals(type, "3")) {
            url = "https://www.learnhub.example/api/stats/user/dist/area?areaId=" + id + "&filterName=" + Uri.encode(keyword);
        } else if (TextUtils.equals(type, "4")) {
            url = "https://www.learnhub.example/api/stats/user/dist/school?areaId=" + id + "&filterName=" + Uri.encode(keyword);
        } else {
            adapter.setShowLoading(false);
            return;
        }
        // Caching is off, so every call goes to the network.
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A newer initDatas call has run since this one. For example, the first
                        // load is seq 1 and a search sent before it returns is seq 2; the late seq
                        // 1 reply is ignored, so it cannot overwrite the search results.
                        if (seq != requestSeq) {
                            return;
                        }
                        adapter.setShowLoading(false);
                        String json = response.body();
                        // checkError returns true for an error reply; the list and the total then
                        // stay unchanged.
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (!error) {
                            AreaTotal areaTotal = Convert.fromJson(json, AreaTotal.class);
                            if (areaTotal != null) {
                                List<AreaModel> list = areaTotal.getDatas();
                                // The list is cleared before the emptiness check, so a reply with
                                // no rows empties it while the hint keeps its last value.
                                datas.clear();
                                if (list != null && !list.isEmpty()) {
                                    datas.addAll(list);
                                    // The first row's type sets the search hint: type "1" gets the
                                    // school-name prompt and any other type the area-name prompt.
                                    if (TextUtils.equals(list.get(0).getType(), "1")) {
                                        searchView.setHint("输入学校名称");
                                    } else {
                                        searchView.setHint("输入地区名称");
                                    }
                                }
                                adapter.setDatas(datas);
                                // The empty-string prefix makes a String, so setText shows the
                                // value itself; an int passed alone would be taken as a resource
                                // ID.
                                tv_count.setText("" + areaTotal.getTotal());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Runs for any failed request, old or new; it only shows a toast and ends
                        // loading, and leaves the list as it was.
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        adapter.setShowLoading(false);
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard tied to the search field, then closes the host activity.
                SoftInputUtil.hideSoftInput(mContext, searchView);
                act.finish();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh repeats the current search; text made only of spaces trims to an empty
                // keyword.
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    initDatas(keyword);
                } else {
                    initDatas("");
                }
                // The pull animation ends one second later, whatever the request is doing; the
                // list updates on its own when the reply arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_SEARCH is the keyboard's search key. Other actions return false, so
                // the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String keyword = searchView.getText().toString().trim();
                        initDatas(keyword);
                    } else {
                        initDatas("");
                    }
                    // Returning true marks the search key as consumed.
                    return true;
                }
                return false;
            }
        });
        // A single shared Runnable, so removeCallbacks in the watcher can find and cancel the
        // pending search.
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
                // Debounce: each edit cancels the pending search and schedules a new one 500 ms
                // later. Typing "a", "b", "c" with gaps under 500 ms sends one request, for "abc".
                if (delayRun != null) {
                    handler.removeCallbacks(delayRun);
                }
                handler.postDelayed(delayRun, 500);
            }
        });
        // Row taps arrive as AreaModel objects; any other object is ignored.
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof AreaModel) {
                    AreaModel entity = (AreaModel) object;
                    String type = entity.getType();
                    String id = entity.getId();
                    String name = entity.getName();
                    // Rows of any type other than "1" reopen this fragment in a new
                    // AgentCommonActivity with the row's type, id and name, one level down. Type
                    // "1" rows open AgentStatisFragment with only id and name.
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
        // Drops any pending debounced search, so initDatas cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Field initializers run at construction, so the handler exists before setClick uses it; it is
     * bound to the constructing thread's Looper.
     */
    private Handler handler = new Handler();

}
