/*
 * Lists the parents of the student currently held by MeCommonActivity. That student, from
 * act.getInfo(), supplies the header title and the id sent to the server. initDatas fetches the
 * parent list without cache, replaces the shared datas list in place and switches between the
 * ListView and a "no data" placeholder. Loading happens once when the view is first built and
 * again each time the fragment is shown after being hidden, so a different student chosen in the
 * host is picked up. The back arrow returns to the host's page 4.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.MemberInfoAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.StudentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生家长列表页面
 */
public class MemberInfoFragment extends Fragment {

    private View view;
    private Context mContext;
    /**
     * The cast means only MeCommonActivity can host this fragment.
     */
    private MeCommonActivity act;

    private LinearLayout ll_headview;
    private TextView tv_placeholder;
    private TextView tv_title;
    private TextView tv_right;
    private ImageView imv_back;

    private ListView lv_info;
    private MemberInfoAdapter adapter;

    /**
     * The same list instance is given to the adapter, then cleared and refilled on every
     * successful load.
     */
    private List<StudentInfo> datas = new ArrayList<>();
    private StudentInfo info;

    /**
     * 重新显示时刷新标题和数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            info = act.getInfo();
            // The title view exists only after onCreateView, so a show event arriving earlier
            // skips the title update.
            if (info != null && tv_title != null){        //每次显示都获取最新的学生信息
                tv_title.setText(info.getName());
            }
            initDatas();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only while view is null means the initial load in initView happens once; later
        // refreshes come from onHiddenChanged.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_class_manage, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_class_manage_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_placeholder = (TextView) view.findViewById(R.id.edu_f_tea_approve_placeHolder);
        tv_placeholder.setText("暂无数据");
        //设置StudentInfo的list
        lv_info = (ListView)view.findViewById(R.id.edu_f_class_manage_listview);
        adapter = new MemberInfoAdapter(mContext, datas);
        lv_info.setAdapter(adapter);

        info = act.getInfo();
         if (info != null && tv_title != null){        //获取最新的学生信息
             tv_title.setText(info.getName());
         }
        initDatas();

        setClick();
    }

    private void initDatas() {
        // When offline, a toast is shown and no request is made, so the list keeps whatever it
        // showed before.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Without a selected student there is no id to query, so nothing is requested.
        if (act.getInfo() == null){
            return;
        }
        GetRequest<String> request = OkGo.<String>get("https://www.school-app.example/api/user/getAllParentsOfStudent?studentId="+act.getInfo().getId())
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError returns true when the response reports a failure, and in that case
                // the current list stays unchanged.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                List<StudentInfo> data = Convert.jsonToList(json, StudentInfo[].class);
                // A null parse result leaves the list and visibility as they were, whereas an
                // empty list clears the data and shows the placeholder.
                if (data == null) {
                    return;
                }
                // Clearing first means each response replaces the previous parents rather than
                // appending to them.
                datas.clear();
                if (!data.isEmpty()) {
                    datas.addAll(data);
                    lv_info.setVisibility(View.VISIBLE);
                    tv_placeholder.setVisibility(View.GONE);
                } else {
                    lv_info.setVisibility(View.GONE);
                    tv_placeholder.setVisibility(View.VISIBLE);
                }
                adapter.setDatas(datas);
            }
        });
    }

    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow moves the host to its page 4 instead of finishing the activity.
                act.switchFragment(4);
            }
        });
    }
}
