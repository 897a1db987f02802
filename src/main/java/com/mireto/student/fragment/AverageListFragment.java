/*
 * Shows a paged ranking of average scores for one kind of item, chosen by the "AvType" extra of
 * the host activity, loaded page by page over HTTP from a voice stats endpoint. initView sets up
 * the views and title, loads the first page for the "week" period, then setClick attaches refresh,
 * load-more, period-picker and order-toggle handlers. Each handler sets the shared fields pageNo,
 * flag and activeType before calling initData. getUrlString reads those fields to build the query,
 * and the success callback replaces or appends rows in datas, the list the adapter shares. Failed
 * pages go through onPageFailed, which empties the list or rolls back the page counter.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.student.activity.WrongCommonActivity;
import com.mireto.student.adapter.AverageAdapter;
import com.mireto.student.entity.VoiceTestModel;
import com.mireto.student.entity.VoiceTestRank;
import com.mireto.student.entity.VoiceTestScore;
import com.mireto.student.entity.VoiceTestStats;
import com.mireto.student.view.VoiceDateView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AverageListFragment extends Fragment {
    private View view;
    private Context mContext;
    private WrongCommonActivity act;

    private LinearLayout ll_headview;
    private ImageView imv_back, imv_date, imv_order;
    private RecyclerView recyclerView;
    private AverageAdapter adapter;
    private SmartRefreshLayout refresh;
    private VoiceDateView pop;

    /**
     * pageNo starts at 1. Refresh, a period change and an order toggle reset it to 1, load-more
     * increments it, and a failed load-more or missing network decrements it again.
     */
    private int pageNo = 1, pageSize = 20;
    private String type;
    /**
     * The same list object is given to the adapter. Page 1 clears it and later pages append to it.
     */
    private List<VoiceTestRank> datas = new ArrayList<>();
    /**
     * Toggled by the order icon and sent in the URL as 1 when false and 2 when true.
     */
    private boolean flag = false;
    /**
     * Period key. Only "day", "week", "month" and "year" match a score block in the success
     * callback.
     */
    private String activeType = "week";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be a WrongCommonActivity, whose getDataIntent supplies
        // "AvType". Any other host throws ClassCastException here.
        act = (WrongCommonActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so initView and the first request run once per fragment
        // instance even if the view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_average_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_average_head);
        TextView tv_title = (TextView) view.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) view.findViewById(R.id.edu_v_headview_back);
        imv_date = (ImageView) view.findViewById(R.id.edu_v_headview_imv1);
        imv_order = (ImageView) view.findViewById(R.id.edu_v_headview_imv2);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);

        recyclerView = (RecyclerView) view.findViewById(R.id.edu_f_average_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        recyclerView.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));

        adapter = new AverageAdapter(mContext, datas);
        adapter.setShowLoading(true);
        recyclerView.setAdapter(adapter);

        // Values other than "word", "phone" or "read" leave the title empty. Anything but "word"
        // or "phone" is fetched from the readrank endpoint.
        type = act.getDataIntent().getStringExtra("AvType");
        if (TextUtils.equals(type, "word")) {
            tv_title.setText("单词平均分");
        } else if (TextUtils.equals(type, "phone")) {
            tv_title.setText("音标平均分");
        } else if (TextUtils.equals(type, "read")) {
            tv_title.setText("英语点读平均分");
        }
        pop = new VoiceDateView(act);
        initData(flag, "week");
        setClick();
    }

    private void initData(boolean flag, String activeType) {
        // No request is made offline. On a load-more the decrement undoes the earlier pageNo++, so
        // the next attempt asks for the same page.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败");
            if (pageNo > 1) pageNo--;
            return;
        }
        String url = getUrlString(flag, activeType);
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                adapter.setShowLoading(false);
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                if (error) {
                    // As in onError: a failed load-more keeps the loaded rows and its page number.
                    onPageFailed();
                    return;
                }
                VoiceTestModel model = Convert.fromJson(json, VoiceTestModel.class);
                try {
                    VoiceTestStats stats = model.getStats();
                    VoiceTestScore score = null;
                    // activeType here is the parameter captured by this callback, not the field.
                    // The response is read for the period it was requested with, even if the user
                    // has picked another period since.
                    if (TextUtils.equals(activeType, "day")) {
                        score = stats.getDay();
                    } else if (TextUtils.equals(activeType, "week")) {
                        score = stats.getWeek();
                    } else if (TextUtils.equals(activeType, "month")) {
                        score = stats.getMonth();
                    } else if (TextUtils.equals(activeType, "year")) {
                        score = stats.getYear();
                    }
                    // A missing stats object, rank list or score block (an unmatched period leaves
                    // score null) throws here. The catch below then empties the list on page 1 and
                    // keeps the shown rows on later pages.
                    List<VoiceTestRank> list = score.getRankList().getList();
                    // Page 1 replaces the rows and later pages append. For example, with pageSize
                    // 20, page 2 adds rows 21 to 40 below the first 20.
                    if (pageNo == 1) {
                        datas.clear();
                    }
                    datas.addAll(list);
                    adapter.setDatas(datas);
                } catch (Exception e) {
                    if (pageNo == 1) {
                        datas.clear();
                        adapter.setDatas(datas);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                adapter.setShowLoading(false);
                onPageFailed();
            }
        });
    }

    /**
     * A failed first page empties the list; a failed load-more keeps the loaded rows and is asked
     * for again by the next load-more.
     */
    private void onPageFailed() {
        // For example, if page 3 fails, pageNo returns to 2, and the next load-more raises it to 3
        // and requests page 3 again.
        if (pageNo == 1) {
            datas.clear();
            adapter.setDatas(datas);
        } else {
            pageNo--;
        }
    }

    private String getUrlString(boolean flag, String activeType) {
        String url;
        // A parent sees the ranking of the stored child id. A student or any other role uses its
        // own userId.
        String role = SharedPreferencesUtil.getString(mContext, "ROLE");
        String userId;
        if (TextUtils.equals(role, "ROLE_PARENT")) {
            userId = SharedPreferencesUtil.getString(mContext, "ChildId");
        } else if (TextUtils.equals(role, "ROLE_STUDENT")) {
            userId = SharedPreferencesUtil.getString(mContext, "userId");
        } else {
            userId = SharedPreferencesUtil.getString(mContext, "userId");
        }
        int isFlag = flag == false ? 1 : 2;
        // The non-short-circuit | gives the same result here, since both calls only compare
        // strings. For example, type "word", "week", flag false, page 1 gives
        // ...rank?userId=<id>&type=word&activeType=week&flag=1&pageNo=1&pageSize=20.
        if (TextUtils.equals(type, "word") | TextUtils.equals(type, "phone")) {
            url = "https://www.eduapp.example/api/voice/stats/rank" + "?userId=" + userId + "&type=" + type + "&activeType=" + activeType + "&flag=" + isFlag + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        } else {
            url = "https://www.eduapp.example/api/voice/stats/readrank" + "?userId=" + userId + "&activeType=" + activeType + "&flag=" + isFlag + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        }
        return url;
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Only the first page is reloaded, and the success handler then replaces the whole
                // list.
                pageNo = 1;
                initData(flag, activeType);
                // The refresh header closes after a fixed one-second delay, whether or not the
                // request has returned.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number is raised before the request. onPageFailed or the network check
                // lowers it again if that page cannot be loaded.
                pageNo++;
                initData(flag, activeType);
                // Load-more finishes at once, without waiting for the response.
                refreshlayout.finishLoadmore();
            }
        });
        imv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the current period in the popup before showing it below the date icon.
                pop.setCheck(activeType);
                pop.showAsDropDown(view);
            }
        });
        pop.setCallBackListener(new TextCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                // Only String payloads are taken as the new period. The list is then reloaded from
                // page 1 with the existing order flag.
                if (data instanceof String) {
                    activeType = data.toString();
                    pageNo = 1;
                    initData(flag, activeType);
                }
            }
        });
        imv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the order restarts at page 1, so rows fetched in the two orders are
                // never mixed in the list.
                flag = !flag;
                pageNo = 1;
                initData(flag, activeType);
            }
        });
    }

}
