/*
 * Lists the students whose homework records pass accept() for the homework id in the host
 * HomeWorkReadActivity's intent, and opens a question screen when a row is tapped. The view is
 * inflated once and kept in the view field, so initView, and with it the first load, runs once per
 * fragment instance. initDatas runs again each time the fragment is shown. initDatas fetches every
 * student record for the hid, filters the records through accept() into datas, and hands datas to
 * RankGeneralAdapter. getTitle, getSwitchText, accept and switchOther are protected, so they can
 * be overridden to change the title, the right-hand label, the filter and the switch target
 * without touching the loading code.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.HomeWorkReadActivity;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.RankGeneralAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.RankModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 未点评：已交作业（status 2）但还未批阅的学生，点击进入作业批阅
 * 作业id取自页面 Intent 的 "hid"
 */
public class WithoutReadFragment extends Fragment {

    /**
     * Cached root view, reused across onCreateView calls; a non-null value also tells
     * onHiddenChanged that the widgets exist.
     */
    private View view;
    private Context mContext;
    /**
     * Set in onAttach and used for the intent extras and for fragment switching.
     */
    protected HomeWorkReadActivity act;
    private TextView tv_placeholder;
    private RankGeneralAdapter adapter;
    /**
     * The same list instance is given to the adapter in initView, then cleared and refilled in
     * place on every successful load.
     */
    private List<RankModel> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than HomeWorkReadActivity.
        act = (HomeWorkReadActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Building the view only once keeps the adapter, the listeners and the initial request
        // from being set up again when the view is requested a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check skips the reload before onCreateView has run, because the load callback
        // writes to tv_placeholder and adapter, which are only assigned in initView.
        if (!hidden && view != null) {
            initDatas();
        }
    }

    protected String getTitle() {
        return "未点评";
    }

    /**
     * 右上角切换到另一列表
     */
    protected String getSwitchText() {
        return "已点评";
    }

    protected void switchOther() {
        // Asks the host to show its fragment at index 3.
        act.switchFragment(3);
    }

    /**
     * Filter applied to each downloaded record; for example, statuses 1, 2, 2, 3 leave two rows.
     */
    protected boolean accept(RankModel model) {
        return model.getStatus() == 2;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText(getTitle());
        TextView tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText(getSwitchText());
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_placeholder = (TextView) view.findViewById(R.id.tea_f_list_placeholder);
        ListView listView = (ListView) view.findViewById(R.id.tea_f_list_listview);
        // The adapter wraps datas, which initDatas later clears and refills.
        adapter = new RankGeneralAdapter(mContext, datas);
        listView.setAdapter(adapter);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchOther();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every extra comes from the host's intent, not from the tapped row, so position
                // and id are not used here.
                Intent intent = new Intent(mContext, QuestionCommonActivity.class);
                intent.putExtra("fragment", "QuestionGeneralFragment");
                intent.putExtra("hid", act.getIntentData().getStringExtra("hid"));
                Serializable hwStats = act.getIntentData().getSerializableExtra("HwStats");
                // HwStats is forwarded only when the host intent carries it.
                if (hwStats != null) {
                    intent.putExtra("HwStats", hwStats);
                }
                startActivity(intent);
            }
        });
        initDatas();
    }

    private void initDatas() {
        // With no network the method shows a toast and sends no request, and the current rows stay
        // on screen.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String hid = act.getIntentData().getStringExtra("hid");
        // A missing or empty hid ends the load silently, leaving the list and the placeholder as
        // they were.
        if (TextUtils.isEmpty(hid)) {
            return;
        }
        // The hid is appended directly to the query string, and NO_CACHE makes every show of the
        // fragment go to the server.
        OkGo.<PageModel<List<RankModel>>>get("https://www.edu-platform.example/api/teacher/getAllStudentsHomeworkByHid?hid=" + hid)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<RankModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<RankModel>>> response) {
                        // When ConnectUtil.checkError reports a problem, the method returns before
                        // clearing, so the previous rows remain.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }
                        datas.clear();
                        List<RankModel> data = response.body().getList();
                        // A null list is treated like an empty one and ends up showing the
                        // placeholder.
                        if (data != null) {
                            for (RankModel model : data) {
                                if (accept(model)) {
                                    datas.add(model);
                                }
                            }
                        }
                        // The placeholder is visible only when no record passed accept().
                        tv_placeholder.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setDatas(datas);
                    }
                });
    }

    /**
     * The back arrow asks the host to show its fragment at index 1.
     */
    public void onKeyDown() {
        act.switchFragment(1);
    }
}
