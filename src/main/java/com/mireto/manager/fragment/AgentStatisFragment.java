/*
 * Shows two bar charts for the entry whose id and name come from the host activity's intent. The
 * first chart is fed from the office statistics endpoint using each AreaModel's sum, and the
 * second from the role endpoint using its count. Both charts first receive empty data so they have
 * something to draw before any reply arrives. Two independent GET requests are then sent, and each
 * one fills only its own chart on success, so they may finish in either order. The id must be read
 * from the intent before the requests go out, because both URLs append it.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.SingleBarTwoColorChartView;
import com.mireto.manager.activity.AgentCommonActivity;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

public class AgentStatisFragment extends Fragment {
    private Context mContext;
    private AgentCommonActivity act;
    private View view;
    private ImageView imv_back;
    private SingleBarTwoColorChartView singleview, singleview2;
    private int pageNo = 1;
    private int pageSize = 5;
    /**
     * Appended as-is to both query strings; by Java string concatenation, a null extra would
     * become the text "null" in the URL.
     */
    private String id;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getDataIntent on this activity supplies the "id" and "name" extras read in initView.
        act = (AgentCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view means the intent is read and both requests are sent only once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_agent_statis, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_agent_statis_header);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        singleview = (SingleBarTwoColorChartView) view.findViewById(R.id.edu_f_statis_singleview);
        singleview2 = (SingleBarTwoColorChartView) view.findViewById(R.id.edu_f_statis_singleview2);

        // Read before initDatas because both request URLs depend on this value.
        id = act.getDataIntent().getStringExtra("id");
        String name = act.getDataIntent().getStringExtra("name");
        // A null or empty name sets a blank title rather than keeping whatever text the layout
        // holds.
        if (!TextUtils.isEmpty(name)) {
            tv_title.setText(name);
        } else {
            tv_title.setText("");
        }

        initDatas();

        setClick();
    }

    private void initDatas() {
        // Empty datasets are set first, so if a request fails, is offline or returns nothing, each
        // chart keeps this empty data.
        initSingleView(singleview);
        initSingleView(singleview2);

        // Each request checks connectivity by itself, so when offline the connection toast is
        // shown twice and neither chart is filled.
        initGradeDatas();
        initUserDatas();
    }

    /**
     * 获取学校统计
     */
    private void initGradeDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The office statistics fill the first chart using the sum field (flag true).
        String url = "https://www.edu.example/api/stats/user/dist/office?schoolId=" + id;
        GetRequest getRequest = OkGo.get(url).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                boolean checkError = ConnectUtil.checkError(mContext, body, false);
                if (checkError) {
                    return;
                }
                List<AreaModel> areas = Convert.jsonToList(body, AreaModel[].class);
                // A null or empty list leaves the first chart with its empty placeholder.
                if (areas != null && !areas.isEmpty()) {
                    initSingleView(singleview, areas, true);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    private void initUserDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The role statistics fill the second chart using the count field (flag false).
        String url = "https://www.edu.example/api/stats/user/dist/role?schoolId=" + id;
        GetRequest getRequest = OkGo.get(url).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                boolean checkError = ConnectUtil.checkError(mContext, body, false);
                if (checkError) {
                    return;
                }
                List<AreaModel> areas = Convert.jsonToList(body, AreaModel[].class);
                // A null or empty list leaves the second chart with its empty placeholder.
                if (areas != null && !areas.isEmpty()) {
                    initSingleView(singleview2, areas, false);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    /**
     * Creates an EmpPositions whose object list is empty, so the chart has a non-null dataset.
     */
    private void initSingleView(SingleBarTwoColorChartView chartView) {
        EmpPositions empPositions = new EmpPositions();
        List<EmpPositions.ObjectBean> empPositionsObject = new ArrayList<>();
        empPositions.setObject(empPositionsObject);
        chartView.setEmpPositions(empPositions);
    }

    /**
     * flag 为 true 时取 sum，否则取 count
     */
    private void initSingleView(SingleBarTwoColorChartView chartView, List<AreaModel> areas, boolean flag) {
        // Example: areas A (sum 12, count 3) and B (sum 5, count 7) give bars (A, 12, 0) and (B,
        // 5, 0) when flag is true, and (A, 3, 0) and (B, 7, 0) when false.
        EmpPositions empPositions = new EmpPositions();
        List<EmpPositions.ObjectBean> empPositionsObject = new ArrayList<>();
        for (AreaModel area : areas) {
            // flag is the same for the whole call, so every bar in one chart uses the same field.
            if (flag) {
                EmpPositions.ObjectBean ob = new EmpPositions.ObjectBean(area.getName(), area.getSum(), 0);
                empPositionsObject.add(ob);
            } else {
                EmpPositions.ObjectBean ob = new EmpPositions.ObjectBean(area.getName(), area.getCount(), 0);
                empPositionsObject.add(ob);
            }
        }
        // A new EmpPositions replaces the chart's data as a whole rather than adding to what it
        // had.
        empPositions.setObject(empPositionsObject);
        chartView.setEmpPositions(empPositions);
    }


    private void setClick() {
        // Back closes the whole host activity, not just this fragment.
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
    }
}
