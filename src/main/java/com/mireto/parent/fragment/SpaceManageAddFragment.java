/*
 * Searches users by a typed key inside the host's public space and shows the matches in a list
 * whose adapter is switched to its add mode. The keyboard search action, pull-to-refresh and
 * load-more all set pageNo and the shared datas list first, then call searchUser. searchUser
 * appends each returned page to datas, and steps pageNo back when a request cannot be sent or
 * fails. The host must be SpaceManagerActivity, which supplies the space id and handles the back
 * navigation.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpaceManageListAdapter;
import com.mireto.parent.entity.EduUser;
import com.mireto.teacher.callback.PageCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SpaceManageAddFragment extends Fragment {
    private View view;
    private Context mContext;
    private SpaceManagerActivity act;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private RecyclerView rv_manager;
    private SmartRefreshLayout refresh;
    /**
     * The same list instance is handed to the adapter, so every path mutates it in place and then
     * calls setDatas to redraw.
     */
    private List<EduUser> datas = new ArrayList<>();
    private SpaceManageListAdapter adapter;
    /**
     * Page number, starting at 1, of the next request; load-more advances it and failed requests
     * step it back, so the next load-more asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Key of the last search run; load-more compares the current field text with it to detect that
     * the user edited the key.
     */
    private String searchText = "";
    private EditText searchView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so returning to this fragment keeps
        // the typed key and the loaded results instead of rebuilding them.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_manage_group, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_space_manage_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("添加管理员");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        LinearLayout linearLayout = view.findViewById(R.id.edu_f_ll_manage_search);
        linearLayout.setVisibility(View.VISIBLE);
        searchView = view.findViewById(R.id.edu_f_space_search);
        searchView.setHint("输入姓名\\博学号\\手机号(仅限本校用户/人人通)");

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        rv_manager = view.findViewById(R.id.edu_f_space_manager_list);
        rv_manager.setLayoutManager(new LinearLayoutManager(act));
        rv_manager.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new SpaceManageListAdapter(mContext, datas);
        adapter.setCanAdd(true);
        rv_manager.setAdapter(adapter);
        setClick();
        // Starts with an empty list and a blank empty-state text, so nothing is shown until the
        // first search.
        initDatas();
    }

    private void initDatas() {
        datas.clear();
        adapter.setEmptyString("");
        adapter.setDatas(datas);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before switching fragments so it does not stay open over
                // the next screen.
                SoftInputUtil.hideSoftInput(mContext, searchView);
                act.switchFragment(2);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reruns the current field text from page 1; with an empty field it only
                // redraws the empty list.
                pageNo = 1;
                datas.clear();
                SoftInputUtil.hideSoftInput(mContext, searchView);
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String key = searchView.getText().toString().trim();
                    if(!TextUtils.equals(key,searchText)){
                        searchText = key;
                    }
                    searchUser(key);
                } else {
                    adapter.setEmptyString("");
                    adapter.setDatas(datas);
                }
                // searchUser is asynchronous, so the indicator is closed after a fixed delay
                // whether or not the response has arrived.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                SoftInputUtil.hideSoftInput(mContext, searchView);
                if (!TextUtils.isEmpty(searchView.getText())) {
                    // Example: after page 1 for one key, load-more sets pageNo to 2; if the field
                    // now holds a different key, the block below resets to page 1 and clears the
                    // list, so the new key is not asked for page 2.
                    pageNo++;
                    String key = searchView.getText().toString().trim();
                    if(!TextUtils.equals(key,searchText)){
                        pageNo = 1;
                        datas.clear();
                        searchText = key;
                    }
                    searchUser(key);
                }
                // Called right away, before any response; with an empty field no request is sent
                // at all.
                refresh.finishLoadmore();
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String key = searchView.getText().toString().trim();
                        // A search always restarts from page 1 with a cleared list, so submitting
                        // the same key again does not append the same page twice.
                        pageNo = 1;
                        datas.clear();
                        searchText = key;
                        searchUser(key);
                    }
                    // Returning true consumes the search action; any other action returns false so
                    // the default editor handling continues.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Requests the page in pageNo for the given key and appends it to datas; callers are
     * responsible for clearing the list when starting over.
     */
    private void searchUser(String key) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // Undoes the increment made by load-more, so a retry asks for the same page; page 1 is
            // never decremented.
            if (pageNo > 1) {
                pageNo--;
            }
            return;
        }
        // Without a space id from the host no request is sent.
        if (TextUtils.isEmpty(act.getPublicId())) {
            return;
        }
        // The search key is user input, so it is encoded before going into the query string
        String url = "https://www.space-app.example/api/space/search/public/admin/user?key=" + Uri.encode(key) + "&publicId=" + act.getPublicId() + "&pageNo=" + pageNo + "&pageSize=" + pageSize;

        OkGo.<PageModel<List<EduUser>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<EduUser>>>(){
                    @Override
                    public void onSuccess(Response<PageModel<List<EduUser>>> response) {
                        // A true result from checkError is treated as an error body.
                        boolean status = ConnectUtil.checkError(mContext, response.body(), "");
                        if (status) {
                            if (pageNo > 1) {
                                pageNo--;
                            }
                            return;
                        }
                        List<EduUser> data = response.body().getList();
                        if (data != null && !data.isEmpty()) {
                            datas.addAll(data);
                            adapter.setDatas(datas);
                        } else {
                            // An empty first page shows the empty-state text in the list; an empty
                            // later page only shows a toast and keeps the entries already loaded.
                            if (pageNo == 1) {
                                datas.clear();
                                adapter.setEmptyString("该号不存在或非本校用户");
                                adapter.setDatas(datas);
                            } else if (pageNo > 1) {
                                ToastUtil.showShortToast("没有更多数据...");
                            }
                        }

                    }

                    @Override
                    public void onError(Response<PageModel<List<EduUser>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        // Same step-back rule as in the offline case, so the failed page is
                        // requested again next time.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }
                });
    }
}
