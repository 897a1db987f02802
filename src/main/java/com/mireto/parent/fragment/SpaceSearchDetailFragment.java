/*
 * Pages through search results for spaces or users, using the type and keyword from the host
 * SpaceCommonActivity. reload copies both from the activity, empties the list and asks for page 1;
 * pull-to-refresh also asks for page 1, and load-more asks for the next page. initDatas calls one
 * of two HTTP endpoints and, on success, converts the rows through SpaceSearchFragment helpers and
 * passes them to dealData. dealData replaces the list on page 1 and appends after that.
 * requestGeneration rises on each page-1 request so that late replies from an earlier search are
 * dropped.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.AddAttentionAdapter;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.AttentionPerson;
import com.mireto.parent.entity.SearchPublicModel;
import com.mireto.teacher.callback.PageCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间搜索的全部结果（分页）：act.getType() 为 1 时是人人通空间，2 时是用户；关键字为 act.getQueryContent()
 */
public class SpaceSearchDetailFragment extends Fragment {

    private View view;
    private Context mContext;
    private SpaceCommonActivity act;
    private TextView tv_title;
    private SmartRefreshLayout refresh;
    private AddAttentionAdapter adapter;
    private List<AttentionEntity> datas = new ArrayList<>();
    /**
     * The page last requested, starting at 1; load-more raises it before sending, and stepBackPage
     * lowers it again if that page fails.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Copied from the activity only in reload, so type and keyword stay fixed while paging until
     * the next reload.
     */
    private int type;
    private String key;
    /**
     * Counts page-1 requests, and a reply is applied only if it carries the current count. For
     * example, search A sends with generation 1, a new search B sends with 2, and A's late reply
     * is then ignored.
     */
    private int requestGeneration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_search_detail, container, false);
            initView();
            // The first display loads at once; later displays reload through onHiddenChanged.
            reload();
        }
        return view;
    }

    /**
     * 每次从搜索页进来，类型或关键字可能已变
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reload();
        }
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.parent_f_search_detail_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_headview.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(6);
            }
        });
        ListView listView = view.findViewById(R.id.parent_f_search_detail_list);
        adapter = new AddAttentionAdapter(mContext, datas);
        listView.setAdapter(adapter);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Starting over at page 1 raises requestGeneration, so replies still pending from
                // before, for any page, are discarded.
                pageNo = 1;
                initDatas();
                // The refresh indicator is closed on a 1000 ms timer rather than when the reply
                // arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                pageNo++;
                initDatas();
                // The load-more indicator is closed right after the request is sent, before any
                // reply comes back.
                refresh.finishLoadmore();
            }
        });
    }

    private void reload() {
        type = act.getType();
        key = act.getQueryContent();
        // Any type other than 1 is shown, and searched, as a user search.
        tv_title.setText(type == 1 ? "人人通" : "用户");
        pageNo = 1;
        datas.clear();
        // The emptied list goes to the adapter first, so old results disappear before the new page
        // arrives.
        adapter.setDatas(datas);
        initDatas();
    }

    private void initDatas() {
        if (pageNo == 1) {
            // Raised only for page 1: later pages keep the generation of the search they continue.
            requestGeneration++;
        }
        // Captured before the keyword check, so even an empty keyword raises the generation and
        // silences replies still pending from the previous search.
        final int generation = requestGeneration;
        // An empty or null keyword sends no request.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // With no network, a load-more's page advance is undone after the toast, so the next
            // attempt asks for the same page again.
            stepBackPage();
            return;
        }
        if (type == 1) {
            // Uri.encode makes the keyword safe for the query string, including spaces and Chinese
            // text; pageNo and pageSize go in as plain numbers.
            String url = "https://www.space-app.example/api/space/search/public?key=" + Uri.encode(key) + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
            OkGo.<PageModel<List<SearchPublicModel>>>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new PageCallback<PageModel<List<SearchPublicModel>>>() {
                        @Override
                        public void onSuccess(Response<PageModel<List<SearchPublicModel>>> response) {
                            // A reply from an older generation is dropped without touching pageNo
                            // or the list.
                            if (generation != requestGeneration) {
                                return;
                            }
                            // When checkError returns true the body is not used, and the page
                            // advance is undone.
                            if (ConnectUtil.checkError(mContext, response.body(), "")) {
                                stepBackPage();
                                return;
                            }
                            dealData(SpaceSearchFragment.toPublicEntities(response.body().getList(), adapter));
                        }

                        @Override
                        public void onError(Response<PageModel<List<SearchPublicModel>>> response) {
                            super.onError(response);
                            // An error from an older generation leaves pageNo alone, since a newer
                            // search has already reset it.
                            if (generation == requestGeneration) {
                                stepBackPage();
                            }
                        }
                    });
        } else {
            // The user search follows the same flow; only the endpoint, the row type and the
            // converter differ.
            String url = "https://www.space-app.example/api/space/search/user?key=" + Uri.encode(key) + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
            OkGo.<PageModel<List<AttentionPerson>>>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
                        @Override
                        public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                            if (generation != requestGeneration) {
                                return;
                            }
                            if (ConnectUtil.checkError(mContext, response.body(), "")) {
                                stepBackPage();
                                return;
                            }
                            dealData(SpaceSearchFragment.toUserEntities(response.body().getList(), adapter));
                        }

                        @Override
                        public void onError(Response<PageModel<List<AttentionPerson>>> response) {
                            super.onError(response);
                            if (generation == requestGeneration) {
                                stepBackPage();
                            }
                        }
                    });
        }
    }

    private void stepBackPage() {
        // pageNo never goes below 1: a failed page 1 stays at page 1, while a failed page 3
        // returns pageNo to 2.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    /**
     * 第 1 页替换列表，之后的页追加
     */
    private void dealData(List<AttentionEntity> list) {
        // An empty later page means the end was reached, so a toast shows and the list is kept; an
        // empty page 1 goes on and clears the list.
        if (list.isEmpty() && pageNo > 1) {
            ToastUtil.showShortToast("没有更多数据...");
            return;
        }
        // Page 1 replaces the list, so after a refresh 40 old rows give way to the new 20; later
        // pages append, so a second page of 20 makes 40.
        if (pageNo == 1) {
            datas.clear();
        }
        datas.addAll(list);
        adapter.setDatas(datas);
    }
}
