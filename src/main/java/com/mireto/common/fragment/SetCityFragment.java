/*
 * Lets the user drill down an area hierarchy inside a ProcessActivity to pick a district. Each
 * load fetches the area list for the current parent id, or the top level when id is empty, into
 * datas and hands it to CityAdapter. Tapping a province or city stores its id and type and reloads
 * one level deeper, while tapping a district passes its id to the activity and switches to
 * fragment 2. The fields id, type and cityBean together record the current level, and onkeydown
 * reads them to step back one level or close the activity.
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
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选城市
 */

public class SetCityFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; the fragment only works inside a ProcessActivity, because
     * the cast fails otherwise and later code calls its switchFragment, setAreaId and finish.
     */
    private ProcessActivity act;
    private Context mContext;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_city;
    private CityAdapter adapter;
    private TextView tv_fast;
    private TextView tv_parent;

    /**
     * Backing list handed to CityAdapter; each successful load clears and refills it, so it only
     * holds the current level's areas.
     */
    private List<AreaModel> datas = new ArrayList<>();
    /**
     * Parent area id for the next load; empty or null means the top level. It is set when a
     * province or city is tapped and reset by onkeydown.
     */
    private String id;
    /**
     * Type of the level last drilled into: "0" at the top, "2" after a province, "3" after a city.
     * onkeydown switches on it to decide how far to step back.
     */
    private String type = "0";
    private View view;

    /**
     * Remembers the chosen province, so backing out of a city's list can restore the province's id
     * and label without another lookup.
     */
    class CityBean{
        private String provinceId;
        private String provinceName;

        public String getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(String provinceId) {
            this.provinceId = provinceId;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }
    }
    private CityBean cityBean = new CityBean();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated view reuses the same hierarchy, and
        // initView, with its first load and listeners, runs once per fragment instance.
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_set_city,container,false);
            initView();
        }
        return view;
    }

    private void initView() {

        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_setcity_header);
        ((TextView)ll_headview.findViewById(R.id.edu_v_headview_title)).setText("选择你所在的城市");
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
        tv_fast = (TextView) view.findViewById(R.id.edu_f_set_city_btn);
        tv_parent = (TextView) view.findViewById(R.id.edu_v_tv_left);
        // Loads the first list before the listeners are attached; initDatas touches tv_parent, so
        // the views above must already be found.
        initDatas();
        setClick();
    }

    //初始化数据
    private void initDatas(){
        // Offline: show a toast, stop the loading indicator and keep whatever list is on screen;
        // no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }
        String url;
        // With an id, the children of that area are requested; without one, the top level is
        // requested and the parent label is hidden because there is no parent to show.
        if (!TextUtils.isEmpty(id)){
            url = "https://www.eduapp.example/api/area/list?id=" + id ;
        }else {
            url = "https://www.eduapp.example/api/area/list";
            tv_parent.setVisibility(View.GONE);
        }
        // NO_CACHE makes every call, pull-to-refresh included, go to the server.
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        adapter.setShowLoading(false);
                        String json = response.body();
                        // When checkError reports a problem, the list already on screen stays
                        // untouched.
                        boolean error = ConnectUtil.checkError(mContext,json,false);
                        if (error) return;

                        List<AreaModel> list = Convert.jsonToList(json,AreaModel[].class);
                        // Cleared before adding, so a null or empty result leaves the adapter with
                        // an empty list rather than the old level's items.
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
                onkeydown();  //返回方法
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // Closes the refresh animation after a fixed one second, independent of when the
                // request started above returns.
                refreshlayout.finishRefresh(1000);
            }
        });

        tv_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(3);
            }
        });

        adapter.setCallBcak(new TextCallBackListener() {


            @Override
            public void onSuccess(Object o) {
                if (o instanceof AreaModel){
                    final AreaModel entity = (AreaModel) o;
                    String cType = entity.getType();  //类型 2:省份 3:市区 4:区县
                    String name = entity.getName();
                    // Maps the area type to a level index; any other type keeps -1, so the tap
                    // only shows the parent label and nothing else changes.
                    int pos =-1;
                    tv_parent.setVisibility(View.VISIBLE);
                    switch (cType){
                        case "2":
                            pos = 0;
                            break;
                        case "3":
                            pos = 1;
                            break;
                        case "4":
                            pos = 2;
                            break;
                    }

                    switch (pos){
                        case 0://省份
                            // Example: tapping a province of type "2" sets id and type to it,
                            // saves it in cityBean for the way back, puts its name in the label
                            // and loads its cities.
                            id = entity.getId();
                            type = entity.getType();
                            cityBean.setProvinceId(id);
                            cityBean.setProvinceName(entity.getName());
                            SpaceUtil.initText(tv_parent, name);
                            initDatas();
                            break;
                        case 1: //市区
                            // A city does not touch cityBean, so backing out of its list returns
                            // to the province saved earlier.
                            id = entity.getId();
                            type = entity.getType();
                            SpaceUtil.initText(tv_parent, name);
                            initDatas();
                            break;
                        case 2: //区县
                            // A district ends the selection: its id is handed to the activity and
                            // fragment 2 is shown, while id and type stay at the city level.
                            act.setAreaId(entity.getId());
                            act.switchFragment(2);
                            break;

                    }
                }
            }
        });

    }

    //逻辑处理返回按钮
    public void onkeydown(){
        // Steps back by the stored type: at the top the activity closes, from a province's list it
        // returns to the top level, and from a city's list it reloads the saved province from
        // cityBean. Any other type does nothing.
        switch (type){
            case "0":
                //退出
                act.finish();
                break;
            case "2": //退到上层
                type = "0";
                // Clearing id makes initDatas request the top level and hide the parent label
                // again.
                id = "";
                tv_parent.setVisibility(View.GONE);
                initDatas();
                break;
            case "3": //退到上上层
                type = "2";
                id = cityBean.getProvinceId();
                String name = cityBean.getProvinceName();
                tv_parent.setVisibility(View.VISIBLE);
                SpaceUtil.initText(tv_parent, name);
                initDatas();
                break;
        }
    }
}
