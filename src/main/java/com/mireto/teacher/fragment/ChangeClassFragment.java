/*
 * Lists the teacher's classes followed by a trailing "添加" entry and lets the teacher add classes.
 * initDatas fetches the classes for the stored userId, and DealSuccess drops duplicate class ids
 * and rebuilds datas with the add entry last; pull-to-refresh repeats the fetch. The adapter's
 * callback opens SchoolExActivity on ScNJClassFragment, and the chosen classes come back as an
 * SCManageEvent on the main thread. UpdateClass posts those classes and then fetches the list
 * again. The fragment stays registered with EventBus from initView until onDestroy.
 */
package com.mireto.teacher.fragment;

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
import android.widget.ImageView;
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
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.adapter.ChangeClassAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.TestNjChild;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeClassFragment extends Fragment {
    private MeCommonActivity act;
    private View view;
    private Context mContext;
    private SmartRefreshLayout refresh;
    private LinearLayout ll_headview;
    private TextView tv_current;
    private RecyclerView lv_books;
    private ImageView imv_back;
    /**
     * Always ends with the add entry whose class id is empty; initView adds it so the list shows
     * it before the first fetch returns.
     */
    private List<ChangeClassEntity> datas = new ArrayList<>();
    private ChangeClassAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException unless the host activity is a MeCommonActivity, which the back
        // button and the adapter use.
        act = (MeCommonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only once also means EventBus.register runs once per instance, since a second
        // register of the same subscriber would throw.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_change_class, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_change_book_head);
        TextView textView = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        textView.setText("切换班级");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; loading more is switched off.
        refresh.setEnableLoadmore(false);
        tv_current = (TextView) view.findViewById(R.id.edu_f_change_book_current);
        ((TextView) view.findViewById(R.id.edu_f_change_book_current_class)).setText("当前班级");
        ((TextView) view.findViewById(R.id.edu_f_change_book_replace)).setText("带课班级");
        datas.add(new ChangeClassEntity("", "添加"));
        lv_books = (RecyclerView) view.findViewById(R.id.edu_f_change_book_listview);
        lv_books.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ChangeClassAdapter(act, datas, tv_current);
        lv_books.setAdapter(adapter);
        //注册事件
        EventBus.getDefault().register(this);
        initDatas();
        setClick();

    }

    //订阅方法,当接收到事件的时候，会调用该方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameEvent(SCManageEvent event) {
        // Events without a child list are ignored; a non-null list goes straight to UpdateClass.
        if (event.getChildList() != null) {
            //接收班级ids
            List<TestNjChild> list = event.getChildList();
            UpdateClass(list);
        }
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The fetch needs the userId saved in preferences; with none stored, nothing is requested
        // and the list keeps its current entries.
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String url = "https://edu-api.example/api/teacher/getClasses?id=" + userId;
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                DealSuccess(response);
            }
        });
    }

    private void DealSuccess(Response<String> response) {
        String json = response.body();
        boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
        if (isError) {
            return;
        }
        List<ChangeClassEntity> rawdata = Convert.jsonToList(json, ChangeClassEntity[].class);
        List<ChangeClassEntity> data = new ArrayList<>();
        // The parsed result is copied into a new ArrayList so entries can be removed from it.
        data.addAll(rawdata);
        //处理一下去重,班级不能相同
        if (!data.isEmpty()) {
            // For each i, the list is scanned from the end back toward i and later entries with
            // the same classId are removed, so the first occurrence wins. Scanning backwards keeps
            // the indexes still to visit valid after a removal. Class ids [A, B, A, C, B] become
            // [A, B, C].
            for (int i = 0; i < data.size() - 1; i++) {
                for (int j = data.size() - 1; j > i; j--) {
                    if (data.get(j).getClassId().equals(data.get(i).getClassId())) {
                        data.remove(j);
                    }
                }
            }
        }
        datas.clear();
        datas.addAll(data);
        // The add entry is appended again after the clear so it stays last.
        datas.add(new ChangeClassEntity("", "添加"));
        adapter.setDatas(datas);

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换回
                act.switchFragment(8);
            }
        });
        adapter.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                //添加班级
                //直接跳转页面
                Intent intent = new Intent(mContext, SchoolExActivity.class);
                // The picker is opened with the target fragment name and isFromOut set to true as
                // extras; its result reaches this fragment later through onNameEvent.
                intent.putExtra("fragment", "ScNJClassFragment");
                intent.putExtra("isFromOut",true);
                mContext.startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // finishRefresh(1000) ends the spinner after one second, whether or not the
                // request has completed.
                refreshlayout.finishRefresh(1000);
            }
        });

    }

    private void UpdateClass(List<TestNjChild> list) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Joins the child ids with commas, e.g. ids 3 and 7 give "3,7"; a null or empty list
        // leaves ids empty and nothing is sent.
        String ids = "";
        if (list != null && !list.isEmpty()) {
            for (TestNjChild child : list) {
                ids = ids + child.getId() + ",";
            }
            if (!TextUtils.isEmpty(ids)) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        //这里默认科目是语文
        String subById = "语文";
        String url = "https://edu-api.example/api/teacher/updateTeacherClasses";
        HttpParams param = new HttpParams();
        param.put("teacherClassId", ids);
        param.put("subjects", subById);//课程
        PostRequest<String> request = OkGo.<String>post(url)
                .params(param)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                if (isError) {
                    return;
                }
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info == null) {
                    return;
                }
                // On status 200 the list is fetched again so the updated classes appear.
                if (info.getStatus() == 200) {
                    initDatas();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // The unregister pairs with the single register made in initView.
        super.onDestroy();
        //注销事件
        EventBus.getDefault().unregister(this);
    }
}
