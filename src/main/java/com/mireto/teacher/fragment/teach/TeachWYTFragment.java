/*
 * Shows a knowledge list for the subject and grade passed as the "xueke" and "nianji" extras of
 * the host activity's intent, as a tree of collapsible groups. On first view creation it puts up a
 * loading placeholder, requests the list as JSON and, when more than one entry comes back, numbers
 * the entries by level before handing them to a tree adapter. The placeholder, the list and the
 * title share visibility state, and each response path sets that state. Pull-to-refresh repeats
 * the same request.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.city.WYTProvinceParent;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.WYTContent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TeachWYTFragment extends Fragment {

    /**
     * Cast in onAttach, so the host must be a TeachActivity or attaching throws
     * ClassCastException.
     */
    private TeachActivity act;
    private Context mContext;

    private View view;


    private ImageView imv_back;
    private TextView tv_title;
    private ImageView imv_right;

    private SmartRefreshLayout refresh;


    /**
     * Holds both the tv_sure message and the ll_loading indicator, so hiding it hides both.
     */
    private LinearLayout tv_place;          //占位

    private TextView tv_sure;
    private LinearLayout ll_loading;
    private ImageView imv_load;

    private RecyclerView rv_teach;


    private TreeRecyclerAdapter treeRecyclerAdapter;
    /**
     * Flattened entries built by initTitle and given to the adapter; they are cleared only when a
     * response has more than one entry.
     */
    private List<WYTContent> datafst = new ArrayList<>();


    private String xueke;
    private String nj;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (TeachActivity) getActivity();
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached on the fragment, so initView and the first request run once
        // per instance, and later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_teach, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.edu_f_teach_header);

        imv_back = (ImageView) view.findViewById(R.id.edu_v_headview_back);
        tv_title = (TextView) view.findViewById(R.id.edu_f_teach_title);
        imv_right = (ImageView) view.findViewById(R.id.edu_v_headview_right);

        imv_right.setVisibility(View.INVISIBLE);

        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);


        tv_place = (LinearLayout) view.findViewById(R.id.edu_f_teach_placeholder);
        tv_sure = (TextView) view.findViewById(R.id.edu_f_teach_sure);
        ll_loading = (LinearLayout) view.findViewById(R.id.edu_f_teach_loading);
        imv_load = (ImageView) view.findViewById(R.id.edu_f_empty_loading);

        rv_teach = (RecyclerView) view.findViewById(R.id.edu_f_teach_list);
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));

        treeRecyclerAdapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);
        rv_teach.setItemAnimator(new DefaultItemAnimator());
        rv_teach.setAdapter(treeRecyclerAdapter);


        // Both extras must be non-empty for initDatas to send a request; otherwise the placeholder
        // stays in its loading state.
        xueke=act.getDataIntent().getStringExtra("xueke");
        nj=act.getDataIntent().getStringExtra("nianji");

        imv_right.setVisibility(View.INVISIBLE);
        // The placeholder is set up before the request so the loading state shows until a callback
        // replaces it.
        initPlaceHolder();
        initDatas();
        setClick();
    }

    private void initDatas() {

        // When offline no request is made and whatever is on screen stays, including the loading
        // placeholder on first load.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // The non-short-circuit | evaluates both checks, and the result matches ||: either value
        // empty means no request.
        if (TextUtils.isEmpty(xueke) | TextUtils.isEmpty(nj)) {
            return;
        }

        String url = "https://www.edu-platform.example/api/gl/knowledge/son?xk=" + xueke + "&nj=" + nj;

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // On a reported error the loading placeholder is dropped and the list
                        // shown, keeping whatever entries it had.
                        boolean error = ConnectUtil.checkError(mContext, json,"请求失败");
                        if (error) {
                            tv_place.setVisibility(View.GONE);
                            rv_teach.setVisibility(View.VISIBLE);
                            return;
                        }

                        try {

                            List<WYTContent> list = Convert.jsonToList(json, WYTContent[].class);

                            // A list of one entry counts as no data, just like an empty one; e.g.
                            // a response with only a single root heading shows the "暂无数据" message.
                            if (list.size() > 1) {
                                // Cleared before rebuilding so a refresh does not append the new
                                // entries after the old ones.
                                datafst.clear();
                                initTitle(list);
                            } else {
                                tv_place.setVisibility(View.VISIBLE);
                                tv_sure.setVisibility(View.VISIBLE);
                                tv_sure.setText("暂无数据");
                                tv_sure.setTextColor(Color.BLACK);
                                ll_loading.setVisibility(View.GONE);
                                rv_teach.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // A parse failure, including a null list reaching size(), is handled
                            // like a network error: list shown, toast raised.
                            e.printStackTrace();
                            tv_place.setVisibility(View.GONE);
                            rv_teach.setVisibility(View.VISIBLE);
                            ToastUtil.showShortToast("请求失败");
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        tv_place.setVisibility(View.GONE);
                        rv_teach.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast("请求失败");
                    }
                });


    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                refreshlayout.finishRefresh(1000);
            }
        });
    }


    private void initTitle(List<WYTContent> list) {
        // The first entry's name becomes the header title; the caller ensures at least two
        // entries.
        String title = list.get(0).getName();
        tv_title.setText(title);


        tv_place.setVisibility(View.GONE);
        rv_teach.setVisibility(View.VISIBLE);

        // Counter for level-1 entries, restarted at 1 after each level-0 entry.
        int position = 1;


        // Example: levels 0,1,1,2,0,1 get positions 0,1,2,(unchanged),0,1. Entries of level 2 or
        // more keep their own position, and negative levels are dropped.
        for (WYTContent e : list) {

            if (e.getLevel() == 0) {
                e.setPosition(0);
                datafst.add(e);
                position = 1;
            } else if (e.getLevel() == 1) {
                e.setPosition(position);
                datafst.add(e);
                position++;
            } else if (e.getLevel() >= 2) {
                datafst.add(e);
            }

        }
        refresh(datafst);

    }


    private void refresh(final List<WYTContent> cityBeen) {


        // Posted to the UI thread because the adapter and its views may only be changed there.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemHelperFactory.createTreeItemList(cityBeen, WYTProvinceParent.class, null);

                List<TreeItem> items = ItemHelperFactory.createItems(cityBeen, null);

                // Every group starts collapsed, so only top-level rows show until the user expands
                // one.
                for (TreeItem item : items) {
                    if (item instanceof TreeItemGroup) {
                        ((TreeItemGroup) item).setExpand(false);
                    }
                }
                // Replaces the adapter's whole item set, so repeated loads do not stack up.
                treeRecyclerAdapter.getItemManager().replaceAllItem(items);
            }
        });

    }

    /**
     * Loading state: placeholder with the loading image, no message, list hidden and title blank.
     */
    private void initPlaceHolder() {
        tv_place.setVisibility(View.VISIBLE);
        tv_sure.setVisibility(View.GONE);

        ll_loading.setVisibility(View.VISIBLE);
        GlideLoadUtils.getInstance().glideLoad(mContext, R.drawable.edu_v_load_book, imv_load);

        rv_teach.setVisibility(View.GONE);
        tv_title.setText("");
    }


}
