/*
 * Shows a paged, searchable list of schools for the host ProcessActivity and lets the user pick
 * one or choose the test option. initDatas builds the query from keyword, pageNo and pageSize and
 * merges each page into datas, a list shared with SchoolAdapter. Pull-to-refresh, the keyboard
 * search action and a 500 ms debounced text watcher restart at page 1, while load-more advances
 * pageNo. currentKeyword lets callbacks for an outdated keyword be dropped, and pageNo is stepped
 * back when a later page is empty or fails. Picking a school or the test button records the choice
 * on the activity and switches fragment according to the ROLE in shared preferences.
 */
package com.mireto.common.fragment;

import android.content.Context;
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
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.adapter.SchoolAdapter;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchSchoolFragment extends Fragment {

    private ProcessActivity act;
    private View view;
    private Context mContext;
    private ImageView imv_back;
    private LinearLayout ll_headview;
    private SmartRefreshLayout refresh;
    private EditText searchView;
    private RecyclerView rv_school;
    private SchoolAdapter adapter;
    private TextView tv_test;
    /**
     * The same list instance is handed to SchoolAdapter, changed in place, then pushed again with
     * setDatas.
     */
    private List<AreaModel> datas = new ArrayList<>();

    /**
     * Created with the constructing thread's looper and used only to debounce typed searches.
     */
    private Handler handler = new Handler();
    /**
     * This is the 1-based page most recently requested. Load-more raises it before the request,
     * and the callbacks may lower it again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Holds the keyword of the latest request; responses for any other keyword are ignored.
     */
    private String currentKeyword = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            // The null check covers onHiddenChanged arriving before initView has run.
            if (searchView != null) {
                SoftInputUtil.hideSoftInput(mContext, searchView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_search_school, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_setcity_header);
        TextView title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        title.setText("选择你的学校");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        ll_headview.setVisibility(View.VISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        searchView = (EditText) view.findViewById(R.id.edu_f_count_search);
        searchView.setHint("搜索");
        rv_school = (RecyclerView) view.findViewById(R.id.edu_f_set_city_list);
        rv_school.setLayoutManager(new LinearLayoutManager(act));
        rv_school.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new SchoolAdapter(mContext, datas);
        // The loading state stays on until the first response or the offline branch clears it.
        adapter.setShowLoading(true);
        rv_school.setAdapter(adapter);

        tv_test = (TextView) view.findViewById(R.id.edu_f_set_city_btn);
        initDatas("");
        setClick();
    }

    private void initDatas(final String keyword) {
        // This is set before the network check, so even a call that bails out offline makes older
        // in-flight responses stale.
        currentKeyword = keyword;
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }
        // Falls back to the raw keyword if encoding throws, although Java guarantees UTF-8
        // support. For example, "a b" is sent as "a+b".
        String encodedKeyword = keyword;
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The page number is captured so the callbacks can tell whether pageNo has moved since
        // this request.
        final int requestPage = pageNo;
        String url = "https://edu.example/api/user/boxue/schools/page?name=" + encodedKeyword + "&pageNo=" + requestPage + "&pageSize=" + pageSize;
        OkGo.<PageModel<List<AreaModel>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<AreaModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<AreaModel>>> response) {
                adapter.setShowLoading(false);
                // Stale responses are discarded, but only after the loading state has been
                // cleared.
                if (!TextUtils.equals(keyword, currentKeyword)) {
                    return;
                }
                // On an error reply the list is emptied whatever page was requested.
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error) {
                    datas.clear();
                    adapter.setDatas(datas);
                    return;
                }
                List<AreaModel> list = response.body().getList();
                // An empty first page clears the list. An empty later page steps pageNo back only
                // if it still equals requestPage: a load-more to page 3 returning nothing sets it
                // to 2, so the next load-more asks for 3 again.
                if (list == null || list.isEmpty()) {
                    if (requestPage == 1) {
                        datas.clear();
                    } else {
                        if (pageNo == requestPage) {
                            pageNo--;
                        }
                        BetterToastUtil.showToast(mContext, "无更多数据");
                    }
                } else {
                    // Page 1 replaces the contents, and later pages append to them.
                    if (requestPage == 1) {
                        datas.clear();
                    }
                    datas.addAll(list);
                }
                adapter.setDatas(datas);
            }

            @Override
            public void onError(Response<PageModel<List<AreaModel>>> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
                adapter.setShowLoading(false);
                // Uses the same rollback rule as an empty page, but also requires that the keyword
                // is still current.
                if (requestPage > 1 && pageNo == requestPage && TextUtils.equals(keyword, currentKeyword)) {
                    pageNo--;
                }
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(1);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner is closed after 1000 ms whether or not the response has arrived.
                pageNo = 1;
                // Whitespace-only text trims to "", which is the same as the empty branch.
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    initDatas(keyword);
                } else {
                    initDatas("");
                }
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // pageNo is advanced before the request, and the load-more footer is closed
                // immediately without waiting for data.
                pageNo++;
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    initDatas(keyword);
                } else {
                    initDatas("");
                }
                refresh.finishLoadmore();
            }
        });
        tv_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The test option clears any school id. Roles other than the two checked below
                // leave the screen unchanged.
                act.setTest(true);
                act.setSet(false);
                act.setSchoolId("");
                String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
                if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                    act.switchFragment(4);
                } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                    act.switchFragment(5);
                }
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so default
                // handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    pageNo = 1;
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String keyword = searchView.getText().toString().trim();
                        initDatas(keyword);
                    } else {
                        initDatas("");
                    }
                    return true;
                }
                return false;
            }
        });
        // Debounced search: runs 500 ms after the last text change
        final Runnable delayRun = new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    // Each keystroke cancels the pending run, so typing "abc" quickly issues a
                    // single request 500 ms after the "c".
                    handler.removeCallbacks(delayRun);
                }
                handler.postDelayed(delayRun, 500);
            }
        });
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The adapter reports a plain Object; anything that is not an AreaModel is
                // ignored.
                if (o instanceof AreaModel) {
                    AreaModel entity = (AreaModel) o;
                    String schoolId = entity.getId();
                    act.setTest(false);
                    act.setSet(false);
                    act.setSchoolId(schoolId);
                    String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
                    if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                        act.switchFragment(4);
                    } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                        act.switchFragment(5);
                    }
                }
            }
        });
    }
}
