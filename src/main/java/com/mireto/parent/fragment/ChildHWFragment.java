/*
 * Shows the homework and exam list of the parent's default child and opens the matching detail
 * screen when a row is tapped. Loading has two steps: getChildId posts the parent's userId, finds
 * the child flagged as default and stores its id under "ChildId" in shared preferences, then calls
 * getDatas, which reads that stored id to fetch one page of entries grouped by date. dealDatas
 * flattens the groups into lstDatas, which is the same list object the adapter holds, and marks
 * each row with a rounded-corner type. pageNo is shared by pull-to-refresh, load-more, both
 * request callbacks and dealDatas, and it decides whether a page replaces the rows or extends
 * them. An EventBus RefreshListEvent restarts the whole chain.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.adapter.ParentPanelAdapter;
import com.mireto.parent.entity.DefaultChild;
import com.mireto.parent.entity.HWPModel;
import com.mireto.parent.entity.PaResponse;
import com.mireto.parent.entity.RefreshListEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 默认孩子的作业和考试列表
 */
public class ChildHWFragment extends Fragment {
    private Context mContext;
    private View view;
    private TextView tv_title;
    private SmartRefreshLayout refresh;
    private ParentMainActivity act;
    /**
     * Passed to the adapter in initView and handed back on every setDatas call, so each load
     * clears or appends to this one list instead of replacing it.
     */
    private List<HWPModel> lstDatas = new ArrayList<>();
    private RecyclerView lv_homework;
    private ParentPanelAdapter adapter;
    /**
     * The 1-based page that getDatas requests next; page 1 makes the response replace all rows,
     * and higher pages append.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, attaching the fragment to any activity other than a
        // ParentMainActivity fails with a ClassCastException.
        act = (ParentMainActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initView runs once per fragment
        // instance, and so does the EventBus registration inside it. Registering the same
        // subscriber twice would make EventBus throw.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_home_work, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = view.findViewById(R.id.edu_f_hw_header);
        tv_title = view.findViewById(R.id.stu_f_homework_title);
        tv_title.setText("作业");
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        lv_homework = view.findViewById(R.id.edu_f_space_list);
        //返回一个LinearLayoutManager，使RecyclerView的效果和ListView一样
        lv_homework.setLayoutManager(new LinearLayoutManager(act));
        // The adapter receives lstDatas itself, so the clear and add calls made on this list later
        // are what it shows after each setDatas.
        adapter = new ParentPanelAdapter(mContext, lstDatas);
        adapter.setEmptyMsg("未设置默认小孩");
        lv_homework.setAdapter(adapter);
        //注册eventBus
        EventBus.getDefault().register(this);
        // The first load starts only after the adapter exists, because both request callbacks
        // write to it.
        initDatas();
        setClick();
    }

    //使用eventBus进行通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshListEvent event) {
        // Only events with the flag set trigger a reload. The reload goes back through the
        // children lookup, so a newly chosen default child is picked up.
        if (event.isRefresh()) {
            initDatas();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁时取消注册
        EventBus.getDefault().unregister(this);
    }


    private void initDatas() {
        // With no network a toast is shown and no request is sent, so the list keeps whatever rows
        // it already had.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        getChildId();
    }

    /**
     * Posts the stored userId to fetch all children bound to the parent. With CacheMode.NO_CACHE
     * every call goes to the network.
     */
    private void getChildId() {
        HttpParams params = new HttpParams();
        //请求参数
        params.put("id", SharedPreferencesUtil.getString(mContext, "userId"));
        //发送请求
        PostRequest<String> request = OkGo.<String>post("https://www.edu-service.example/api/user/getAllChildrenOfParent")
                .params(params)
                .cacheKey("ChildHWFragment_defaultChild_" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                boolean isTurnedOut = ConnectUtil.checkError(mContext, result, false);
                // When ConnectUtil.checkError returns true, the response is dropped and the list
                // is left unchanged.
                if (isTurnedOut) return;
                List<DefaultChild> childs = Convert.jsonToList(result, DefaultChild[].class);
                // With no bound children, the rows are cleared and the adapter is refreshed with
                // the empty list.
                if (childs.isEmpty()) {
                    lstDatas.clear();
                    adapter.setEmptyMsg("未设置默认小孩");
                    adapter.setDatas(lstDatas);
                } else {
                    // Every child flagged as default stores its id and starts a page-1 load. If no
                    // child carries the flag, nothing is stored or loaded and the current rows
                    // stay.
                    for (DefaultChild child : childs) {
                        if (child.isIfDefault()) {
                            String id = child.getId();
                            SharedPreferencesUtil.putString(mContext, "ChildId", id);
                            // Resetting to page 1 makes the coming response replace the rows
                            // instead of appending to them.
                            pageNo = 1;
                            getDatas();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A failed lookup empties the list, the same as having no children.
                lstDatas.clear();
                adapter.setEmptyMsg("未设置默认小孩");
                adapter.setDatas(lstDatas);
            }
        });
    }

    /**
     * Fetches page pageNo for the id stored under "ChildId" at the moment of the call, and passes
     * a non-empty result to dealDatas. The method is public, so it can also be called from outside
     * the fragment.
     */
    public void getDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The query carries the stored child id, pageNo and pageSize. For example, the first
        // load-more asks for pageNo 2 with pageSize 20.
        String url = "https://www.edu-service.example/api/student/getHomeworkAndExamListByStudent?userId=" + SharedPreferencesUtil.getString(mContext, "ChildId") + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        GetRequest<PageModel<List<PaResponse>>> request = OkGo.<PageModel<List<PaResponse>>>get(url)
                .cacheKey("ChildHWFragment_" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new PageCallback<PageModel<List<PaResponse>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<PaResponse>>> response) {
                // A true result from checkError stops processing here.
                boolean receiptAddress = ConnectUtil.checkError(mContext, response.body(), "");
                if (receiptAddress) return;
                List<PaResponse> data = response.body().getList();
                // A null or empty page leaves lstDatas and the adapter untouched, even on page 1,
                // so a refresh that returns nothing keeps the previous rows.
                if (data == null || data.isEmpty()) {
                    return;
                }
                dealDatas(data);
            }

            @Override
            public void onError(Response<PageModel<List<PaResponse>>> response) {
                // A failure on page 1 clears every row; a failed load-more keeps the rows and
                // steps back to the previous page.
                super.onError(response);
                // Only pages after the first are rolled back. For example, a failed load of page 3
                // sets pageNo back to 2, and the next load-more asks for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                    return;
                }
                lstDatas.clear();
                adapter.setEmptyMsg("学生未配置班级老师和科目");
                adapter.setDatas(lstDatas);
            }
        });
    }

    /**
     * Empties the shared row list and rewinds paging to 1. It sends no request and does not call
     * setDatas itself.
     */
    public void clealAll() {
        lstDatas.clear();
        pageNo = 1;
    }

    /**
     * Turns grouped entries into flat rows: page 1 replaces lstDatas and later pages append. In
     * each date group the first row carries the date, and every row gets a background type from
     * its position. For example, a group of three gets types 2, 4 and 3, and a single-entry group
     * gets 1.
     */
    private void dealDatas(List<PaResponse> data) {
        if (pageNo == 1) {
            lstDatas.clear();
        }
        // This only ever makes the list visible; nothing in this class hides it.
        if (!lstDatas.isEmpty() || !data.isEmpty()) {
            lv_homework.setVisibility(View.VISIBLE);
        }
        for (PaResponse model : data) {
            String date = model.getDate();
            //设置用于区分显示上圆角，下圆角，上下圆角还是没有的item的
            int position = 0;
            // size comes from the group's own list, so position == size - 1 marks the last row of
            // this date group, not of the page.
            int size = model.getDatas().size();
            for (HWPModel child : model.getDatas()) {
                if (position == 0 && position == (size - 1)) {
                    child.setLeft_date(date);
                    //item为上下为圆角的
                    child.setBgType(1);
                } else if (position == 0 && position != (size - 1)) {
                    child.setLeft_date(date);
                    //item为上为圆角的
                    child.setBgType(2);
                } else if (position == (size - 1)) {
                    //item为下圆角的
                    child.setBgType(3);
                } else {
                    //item为没有圆角的
                    child.setBgType(4);
                }
                position++;
                lstDatas.add(child);
            }
        }
        // The adapter is handed the same list object after every page.
        adapter.setDatas(lstDatas);
    }

    /**
     * Wires pull-to-refresh, load-more and row taps. It runs right after initDatas, so the
     * listeners are in place once the first request has been sent, not once it has been answered.
     */
    private void setClick() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reloads page 1 of the child already stored, without looking up the
                // children again.
                pageNo = 1;
                getDatas();
                // The header closes after a fixed 1000 ms delay without waiting for the request.
                // The rows update whenever the response arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number advances before the request and is rolled back when the page
                // fails, but not when it comes back empty.
                pageNo++;
                getDatas();
                // The footer closes at once; the appended rows arrive later through dealDatas.
                refreshlayout.finishLoadmore();
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Rows with an empty typeName are treated as homework. Otherwise type picks the
                // exam screen, and online exams are accepted in either of two spellings. Any other
                // type does nothing on tap.
                if (o instanceof HWPModel) {
                    HWPModel model = (HWPModel) o;
                    if (TextUtils.isEmpty(model.getTypeName())) {
                        wrapHomeWork(model);
                    } else {
                        if (TextUtils.equals((String) model.getType(), "exam_online") ||
                                TextUtils.equals((String) model.getType(), "线上考试")) {
                            wrapOnLine(model);
                        } else if (TextUtils.equals((String) model.getType(), "exam_offline")) {
                            wrapOffLine(model);
                        }
                    }
                }
            }
        });
    }

    /**
     * 作业
     *
     * @param model
     */
    private void wrapHomeWork(HWPModel model) {
        // hwStatus is 2 when the student's record has status 2, 1 when a record has any other
        // status, and 0 when there is no record. All three cases open PaHWGeneralFragment in
        // ParentCommonActivity with the homework id as hid.
        HWPModel.StuHomework stuHomework = model.getStuHomework();
        Intent intent = new Intent();
        if (stuHomework != null) {
            if (stuHomework.getStatus() == 2) {
                intent.setClass(mContext, ParentCommonActivity.class);
                intent.putExtra("fragment", "PaHWGeneralFragment");
                intent.putExtra("hid", model.getId());
                intent.putExtra("hwStatus", 2); //已批改
            } else {
                intent.setClass(mContext, ParentCommonActivity.class);
                intent.putExtra("fragment", "PaHWGeneralFragment");
                intent.putExtra("hid", model.getId());
                intent.putExtra("hwStatus", 1); //已提交
            }
        } else {
            intent.setClass(mContext, ParentCommonActivity.class);
            intent.putExtra("fragment", "PaHWGeneralFragment");
            intent.putExtra("hid", model.getId());
            intent.putExtra("hwStatus", 0); //未提交
        }
        // Started from the fragment's context without FLAG_ACTIVITY_NEW_TASK, unlike the two exam
        // paths.
        mContext.startActivity(intent);
    }

    /**
     * 线下考试
     *
     * @param entity
     */
    private void wrapOffLine(HWPModel entity) {
        // recordId is the last entry of a comma-separated list: for example "11,12,13" gives "13".
        // A single id is used as it is, and a null or empty value becomes the literal "new".
        String stuExamIds = entity.getStuExamIds();
        String recordId;
        if (!TextUtils.isEmpty(stuExamIds)) {
            if (stuExamIds.contains(",")) {
                String[] ids = stuExamIds.split(",");
                recordId = ids[ids.length - 1];
            } else {
                recordId = stuExamIds;
            }
        } else {
            recordId = "new";
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, ParentCommonActivity.class);
        intent.putExtra("fragment", "PaExamGeneralFragment");
        intent.putExtra("eid", entity.getId());
        intent.putExtra("recordId", recordId);
        //线下考试
        intent.putExtra("type", "exam_offline");
        // Null or empty content is sent as an empty string, so the content extra is always
        // present.
        if (TextUtils.isEmpty(entity.getContent())) {
            intent.putExtra("content", "");
        } else {
            intent.putExtra("content", entity.getContent());
        }
        mContext.startActivity(intent);
    }

    /**
     * 线上考试
     *
     * @param entity
     */
    private void wrapOnLine(HWPModel entity) {
        // Exams that are not yet open, or are currently open, only show a toast. Each status is
        // matched in both a Chinese and an English spelling.
        if (TextUtils.equals(entity.getStatus(), "未开考") || TextUtils.equals(entity.getStatus(), "not_open")) {
            ToastUtil.showShortToast("尚未开考，请耐心等待~!");
        } else if (TextUtils.equals(entity.getStatus(), "已开考") || TextUtils.equals(entity.getStatus(), "opened")) {
            ToastUtil.showShortToast("已开考，请耐心等待~!");
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(mContext, ParentCommonActivity.class);
            intent.putExtra("fragment", "PaExamGeneralFragment");
            intent.putExtra("eid", entity.getId());
            //线上考试
            intent.putExtra("type", "exam_online");
            // Only a recorded exam also carries its content, with missing content sent as an empty
            // string. Every other status opens the screen with just eid and type.
            if (TextUtils.equals(entity.getStatus(), "已录成绩") || TextUtils.equals(entity.getStatus(), "recorded")) {
                intent.putExtra("eid", entity.getId());
                if (TextUtils.isEmpty(entity.getContent())) {
                    intent.putExtra("content", "");
                } else {
                    intent.putExtra("content", entity.getContent());
                }
            } else {
                intent.putExtra("eid", entity.getId());
            }
            mContext.startActivity(intent);
        }
    }
}
