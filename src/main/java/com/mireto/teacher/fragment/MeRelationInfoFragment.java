/*
 * Lists the parents bound to the logged-in account: initDatas sends the stored userId as the
 * studentId, turns the JSON into StudentInfo entries and fills MemberInfoAdapter. The list and the
 * placeholder are shown in turn depending on whether any entry came back. The data reloads each
 * time the fragment is shown again, and the back arrow switches the host activity to fragment 1.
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
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.MemberInfoAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.StudentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的亲属：当前账号绑定的家长及联系方式
 */
public class MeRelationInfoFragment extends Fragment {

    private View view;
    private Context mContext;
    private MeCommonActivity act;
    private TextView tv_placeholder;
    private ListView lv_info;
    private MemberInfoAdapter adapter;
    private List<StudentInfo> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once, so initView and its first load run once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_class_manage, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads the list; the view check skips calls made before
        // initView has run.
        if (!hidden && view != null) {
            initDatas();
        }
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_class_manage_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("亲属信息");
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_placeholder = (TextView) view.findViewById(R.id.edu_f_tea_approve_placeHolder);
        tv_placeholder.setText("暂无数据");
        lv_info = (ListView) view.findViewById(R.id.edu_f_class_manage_listview);
        // The adapter is built on datas, the same list that initDatas clears and refills.
        adapter = new MemberInfoAdapter(mContext, datas);
        lv_info.setAdapter(adapter);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onKeyDown so that it and any outside caller use the
                // same switch.
                onKeyDown();
            }
        });
        initDatas();
    }

    private void initDatas() {
        // With no network the old content stays and only a toast shows.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // The logged-in user's own id is passed as studentId, so the lookup is for this account's
        // parents.
        OkGo.<String>get("https://www.school-app.example/api/user/getAllParentsOfStudent?studentId=" + userId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError decides failure from the raw JSON; on failure the current
                        // list and visibility are left as they are.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        List<StudentInfo> data = Convert.jsonToList(json, StudentInfo[].class);
                        // Clearing before adding keeps repeated loads from duplicating entries; a
                        // null parse result leaves the list empty.
                        datas.clear();
                        if (data != null) {
                            datas.addAll(data);
                        }
                        // The list and placeholder always take opposite visibility, so exactly one
                        // of them shows after a load.
                        lv_info.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
                        tv_placeholder.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setDatas(datas);
                    }
                });
    }

    /**
     * Public switch back to fragment 1 of MeCommonActivity.
     */
    public void onKeyDown() {
        act.switchFragment(1);
    }
}
