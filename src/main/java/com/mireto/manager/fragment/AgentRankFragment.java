/*
 * Fetches a ranking list from the server and shows it in a RecyclerView. The current user's own
 * entry is pinned in a separate bottom row when it ranks past tenth. onAttach keeps the host
 * activity and context, and onCreateView inflates once and caches the view. initView then wires
 * the list and the bottom row and calls initDatas. initDatas sends a GET whose success callback
 * rebuilds the shared datas list through dealDatas and hands it to the adapter. On each shown path
 * (offline, success, error) the adapter's loading indicator is switched off.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.adapter.AgentRankAdapter;
import com.mireto.manager.entity.AgentRank;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商-排行
 */
public class AgentRankFragment extends Fragment {
    /**
     * The cast throws ClassCastException if the fragment is attached to any activity other than
     * AgentActivity.
     */
    private AgentActivity act;
    private Context mContext;
    private View view;
    private RecyclerView rv_rank;
    private AgentRankAdapter adapter;
    private LinearLayout ll_rank;
    private TextView tv_rank, tv_Name, tv_Sum;
    /**
     * The same list instance is given to the adapter at construction and again in setDatas, and it
     * is cleared and refilled on each successful response.
     */
    private List<AgentRank> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (AgentActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the inflated view is kept, initView and its request run only once per fragment
        // instance, even when the view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_agent_rank, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        rv_rank = (RecyclerView) view.findViewById(R.id.edu_f_agent_rank_list);
        rv_rank.setLayoutManager(new LinearLayoutManager(act));
        rv_rank.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new AgentRankAdapter(mContext, datas);
        // The loading state stays on until the request path below turns it off.
        adapter.setShowLoading(true);
        rv_rank.setAdapter(adapter);

        ll_rank = (LinearLayout) view.findViewById(R.id.edu_f_ll_rank_me);
        // Hidden by default, so the bottom row appears only when dealDatas finds the user's entry
        // ranked below tenth.
        ll_rank.setVisibility(View.GONE);
        tv_rank = (TextView) view.findViewById(R.id.edu_f_tv_rank2);
        tv_Name = (TextView) view.findViewById(R.id.edu_f_tv_name2);
        tv_Sum = (TextView) view.findViewById(R.id.edu_f_tv_number2);

        initDatas();
        setClick();
    }


    private void setClick() {
    }

    private void initDatas() {
        // When offline, no request is sent, loading stops and the list stays empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }
        String url = "https://www.edu.example/api/stats/user/dist/rank";
        GetRequest getRequest = OkGo.get(url).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                adapter.setShowLoading(false);
                String body = response.body();
                // When checkError reports true, the callback stops here and the previously shown
                // list is left unchanged.
                boolean checkError = ConnectUtil.checkError(mContext, body, false);
                if (checkError) {
                    return;
                }
                List<AgentRank> ranks = Convert.jsonToList(body, AgentRank[].class);
                // Clearing first keeps repeated responses from duplicating rows; a null or empty
                // result leaves the list empty.
                datas.clear();
                if (ranks != null && !ranks.isEmpty()) {
                    dealDatas(ranks);
                }
                adapter.setDatas(datas);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
                adapter.setShowLoading(false);
            }
        });
    }

    /**
     * 自己排名在前十之外时单独显示在底部，否则放入列表
     */
    private void dealDatas(List<AgentRank> ranks) {
        // Example: a selected entry with rank 15 fills the bottom row with "15", its name plus
        // "(我)" and its sum, and is left out of the list; a selected entry with rank 3 stays in
        // the list and the bottom row is hidden.
        for (AgentRank r : ranks) {
            if (r.isIfSelected()) {
                // The boundary is strict, so rank 10 stays in the list while rank 11 moves to the
                // bottom row.
                if (r.getRank() > 10) {
                    ll_rank.setVisibility(View.VISIBLE);
                    SpaceUtil.initText(tv_rank, r.getRank() + "");
                    SpaceUtil.initText(tv_Name, r.getName() + "(我)");
                    SpaceUtil.initText(tv_Sum, r.getSum() + "");
                } else {
                    ll_rank.setVisibility(View.GONE);
                    datas.add(r);
                }
            } else {
                // Entries that are not the user's are kept in the order the server returned them.
                datas.add(r);
            }
        }
    }
}
