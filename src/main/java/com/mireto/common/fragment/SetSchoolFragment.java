/*
 * Shows the schools of the area chosen earlier, read from the host ProcessActivity through
 * getAreaId, and records the user's choice back on that activity. initDatas fetches the list for
 * that area into datas and CityAdapter, and onHiddenChanged reloads it when the fragment is shown
 * again for a different area. Picking a school sets the activity's test, set, id and name fields,
 * then either posts an SCManageEvent and closes the activity when isFlag is true or routes by
 * role. The trial-school button clears the school id and always routes by role, and the back icon
 * returns to fragment 1.
 */
package com.mireto.common.fragment;

import android.content.Context;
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
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.adapter.CityAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.entity.AreaModel;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 筛选学校
 */

public class SetSchoolFragment extends Fragment {

    private ProcessActivity act;
    private Context mContext;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_city;
    private CityAdapter adapter;
    private TextView tv_test;

    private List<AreaModel> datas = new ArrayList<>();
    /**
     * Area id of the last load started; onHiddenChanged compares it with the activity's current id
     * to skip redundant reloads.
     */
    private String areaId;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // Example: if this list already loaded area "A" and the activity still holds "A",
            // showing it again does nothing, while a new area "B" triggers a reload. An empty
            // activity id never reloads.
            if (!TextUtils.isEmpty(act.getAreaId()) && !TextUtils.equals(areaId,act.getAreaId())){
                initDatas();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
            // Inflates the same layout as the city screen; initView retitles the header and
            // relabels its bottom button.
            view = inflater.inflate(R.layout.edu_f_set_city,container,false);
            initView();
        }
        return view;
    }

    private void initView() {

        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_setcity_header);
        ((TextView)ll_headview.findViewById(R.id.edu_v_headview_title)).setText("选择你的学校");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        ll_headview.setVisibility(View.VISIBLE);//沉浸式需显示这个
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);  //沉浸式布局必须写这个方法

        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);
        rv_city = (RecyclerView) view.findViewById(R.id.edu_f_set_city_list);
        rv_city.setLayoutManager(new LinearLayoutManager(act));
        adapter = new CityAdapter(mContext,datas);
        adapter.setShowLoading(true); //加载时显示
        rv_city.setAdapter(adapter);
        tv_test = (TextView) view.findViewById(R.id.edu_f_set_city_btn);
        tv_test.setText("没有我的学校，选择试用学校");
        initDatas();
        setClick();
    }

    //初始化数据
    private void initDatas(){
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }
        // The offline check runs first, so an offline toast can appear even without an area; with
        // no area there is nothing to request and the loading indicator set in initView stays on.
        if (TextUtils.isEmpty(act.getAreaId())) return;

        // Recorded before the request is sent, so a failed load still counts as loaded for
        // onHiddenChanged; pull-to-refresh sends it again.
        areaId = act.getAreaId();
        String url = "https://www.eduapp.example/api/area/school?id=" + act.getAreaId() ;

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        adapter.setShowLoading(false);
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext,json,false);
                        if (error) return;

                        List<AreaModel> list = Convert.jsonToList(json,AreaModel[].class);
                        // Cleared first, so an empty or null result shows an empty list; on a
                        // checkError failure the old list stays.
                        datas.clear();
                        if (list != null && !list.isEmpty()){
                            datas.addAll(list);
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

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to fragment 1 instead of closing the activity.
                act.switchFragment(1); //返回方法
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // Closes the refresh animation after a fixed one second, not when the load
                // finishes.
                refreshlayout.finishRefresh(1000);
            }
        });

        tv_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trial path: marks the activity as using a test school with an empty school id,
                // then routes by the role string saved in preferences; a role other than student
                // or teacher leaves the screen unchanged.
                act.setTest(true);
                act.setSet(true);
                act.setSchoolId("");  //置空学校ID
                String auth = SharedPreferencesUtil.getString(mContext,"ROLE");
                if (TextUtils.equals(auth, "ROLE_STUDENT")){  //STUDENT
                    act.switchFragment(4);
                }else if (TextUtils.equals(auth, "ROLE_TEACHER")){ //TEACHER
                    act.switchFragment(5);
                }
            }
        });

        adapter.setCallBcak(new TextCallBackListener() {


            @Override
            public void onSuccess(Object o) {
                if (o instanceof AreaModel){
                    final AreaModel entity = (AreaModel) o;
                    String schoolId = entity.getId(); //选中的学校ID
                    act.setTest(false); //不是试用学校
                    act.setSet(true);
                    act.setSchoolId(schoolId);
                    act.setSchoolName(entity.getName());
                    // With the flag set, the choice is published as an SCManageEvent carrying the
                    // id and name and the activity closes; otherwise the same role routing as the
                    // trial button applies.
                    if (act.isFlag()){
                        EventBus.getDefault().post(new SCManageEvent(schoolId,entity.getName()));
                        act.finish();
                    }else {
                        String auth = SharedPreferencesUtil.getString(mContext,"ROLE");
                        if (TextUtils.equals(auth, "ROLE_STUDENT")){  //STUDENT
                            act.switchFragment(4);
                        }else if (TextUtils.equals(auth, "ROLE_TEACHER")){ //TEACHER
                            act.switchFragment(5);
                        }
                    }

                }
            }
        });

    }
}
