/*
 * Lets the user search schools by name inside SchoolExActivity and confirm one as the chosen
 * school. Typing is debounced through one shared Handler and Runnable, while the keyboard search
 * action and pull-to-refresh fetch at once, and all three call initDatas with the trimmed text.
 * initDatas sends a GET and turns each returned GradeModel into a CheckEntity in the shared
 * schools list shown by the adapter. Tapping a row stores it in target and reveals the confirm
 * button. Confirming hands target to the activity, posts an SCManageEvent and switches the
 * activity to fragment 1.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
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
import com.mireto.common.model.GradeModel;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.adapter.SchoolListAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SchoolSearchFragment extends Fragment {

    /**
     * Root view kept after the first inflate, so initView and the listener setup run once per
     * fragment instance.
     */
    private View view;

    private Context mContext;

    private ImageView imv_back;

    private EditText searchView;

    private TextView tv_right;

    private SmartRefreshLayout refresh;

    private RecyclerView rv_count;

    private LinearLayout ll_headview;


    private SchoolListAdapter adapter;

    /**
     * Last school tapped in the list; null until the first tap, and the confirm button ignores
     * taps while it is null.
     */
    private CheckEntity target;

    /**
     * Filled by each response and passed to the adapter as the same list object every time.
     */
    private List<CheckEntity> schools = new ArrayList<>();

    /**
     * Delays the search Runnable; removeCallbacks on this same Handler is what cancels a pending
     * search.
     */
    private Handler handler = new Handler();

    /**
     * Only read, never changed here, so it stays 1 and each response replaces the list instead of
     * appending.
     */
    private int pageNo = 1;

    private int pageSize = -1;

    private SchoolExActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be SchoolExActivity, otherwise it throws
        // ClassCastException.
        act = (SchoolExActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_school_search, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_school_search_header);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("学校搜索");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("确定");
        // INVISIBLE keeps the header layout in place; the adapter callback makes it visible once a
        // school is tapped.
        tv_right.setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        searchView = (EditText) view.findViewById(R.id.edu_f_count_search);
        searchView.setHint("输入学校名称快速查找");

        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Load-more is off, so pull-to-refresh is the only gesture that triggers a fetch.
        refresh.setEnableLoadmore(false);

        rv_count = (RecyclerView) view.findViewById(R.id.edu_f_agent_count_list);
        rv_count.setLayoutManager(new LinearLayoutManager(act));
        rv_count.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new SchoolListAdapter(mContext);
        adapter.setEmptyStr("暂无此学校");
        rv_count.setAdapter(adapter);
        // The list stays hidden until the first successful response.
        rv_count.setVisibility(View.GONE);
        setClick();
    }

    /**
     * 获取数据
     *
     * @param name 学校名称关键字
     */
    private void initDatas(String name) {
        // When offline, a toast is shown and no request is sent, so the list keeps its old
        // content.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Uri.encode escapes the name, so spaces or '&' in it cannot break the query string; an
        // empty name is sent as "name=".
        String url = "https://www.edu-platform.example/api/user/platform/schools/page?name=" + Uri.encode(name) +
                "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        OkGo.<PageModel<List<GradeModel>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<GradeModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<GradeModel>>> response) {
                        // checkError returning true means the body is treated as a failure and
                        // nothing is changed.
                        boolean isNG = ConnectUtil.checkError(mContext, response.body(), "");
                        if (isNG) {
                            return;
                        }
                        List<GradeModel> data = response.body().getList();
                        // Because pageNo is always 1, typing "a" and then "ab" leaves only the
                        // results for "ab".
                        if (pageNo == 1) {
                            schools.clear();
                        }
                        for (GradeModel grade : data) {
                            schools.add(new CheckEntity(grade.getId(), grade.getName()));
                        }
                        adapter.setDatas(schools);
                        rv_count.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Response<PageModel<List<GradeModel>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }


    /**
     * 设置点击刷新以及事件
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (target != null) {
                    act.setTarget(target);
                    EventBus.getDefault().post(new SCManageEvent(target.getId(), target.getName()));
                    hideSoftKeyboard();
                    act.switchFragment(1);
                }

            }
        });
        // Pull-to-refresh reruns the current search; finishRefresh(1000) stops the spinner after a
        // delay without waiting for the response.
        refresh.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // isEmpty checks the raw text, so text of only spaces takes this branch and trims
                // to "", the same query as the else branch.
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String name = searchView.getText().toString().trim();
                    initDatas(name);
                } else {
                    initDatas("");
                }
                refreshlayout.finishRefresh(1000);
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            //实现搜索的监听
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String name = searchView.getText().toString().trim();
                        initDatas(name);
                    } else {
                        initDatas("");
                    }
                    return true;
                }
                return false;
            }
        });

        // One shared instance, so every text change removes the same pending Runnable before
        // posting it again.
        Runnable delayRun = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String name = searchView.getText().toString().trim();
                    initDatas(name);
                } else {
                    initDatas("");
                }
            }
        };

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null != delayRun) {
                    handler.removeCallbacks(delayRun);
                }
                // Each edit pushes the search back by 500 ms: typing "abc" quickly gives one
                // request for "abc" 500 ms after the last key.
                handler.postDelayed(delayRun, 500);
            }
        });

        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // Callback objects that are not a CheckEntity are ignored; later taps replace
                // target, and the button stays visible.
                if (object instanceof CheckEntity) {
                    tv_right.setVisibility(View.VISIBLE);
                    CheckEntity data = (CheckEntity) object;
                    target = data;
                }
            }
        });
    }


    /**
     * Also called by the back and confirm handlers before the fragment is switched.
     */
    public void hideSoftKeyboard() {
        SoftInputUtil.hideSoftInput(mContext, searchView);
    }


}
