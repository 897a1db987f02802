/*
 * Lists the current student's classroom homework and opens the chosen item in the host activity.
 * initView sets up the list and adapter and then loads data. initDatas fetches every item in one
 * page for the stored user id and the activity's classroom id, and refills the shared datas list.
 * Tapping an item stores its id in the activity and switches fragments by the item's type.
 * Pull-to-refresh and the public refreshData both run the same fetch again.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.adapter.SKHWAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.SKHwModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class StuHWListlFragment extends Fragment {
    private Context mContext;
    private View view;
    private RecyclerView rv_list;
    private SKHWAdapter adpater;
    private SmartRefreshLayout refresh;
    private StuSkActivity act;
    private LinearLayout ll_bottom;
    /**
     * The adapter holds this same list, so clear and addAll followed by setDatas change what it
     * shows.
     */
    private List<SKHwModel> datas = new ArrayList<>();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (StuSkActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once, so only refresh or refreshData reloads the list after that.
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_sk_hw_list,container,false);
            initView();
        }
        return view;
    }


    private void initView(){
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Load-more is off because one request with pageSize -1 fetches the whole list.
        refresh.setEnableLoadmore(false);
        rv_list = view.findViewById(R.id.edu_f_rv_sk_general);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext,R.color.small_line_bg),(int)act.getResources().getDimension(R.dimen.one)));

        adpater = new SKHWAdapter(mContext,datas,false);
        // The empty message shows whenever datas ends up empty, including after a failed request.
        adpater.setEmptyMsg("暂无课堂作业");
        rv_list.setAdapter(adpater);

        ll_bottom = view.findViewById(R.id.edu_f_sk_ll_bottom);
        ll_bottom.setVisibility(View.GONE);

        initDatas();
        setClick();

    }


    private void initDatas(){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String id = SharedPreferencesUtil.getString(mContext,"userId");
        // Returning when there is no network, user id or classroom id means the loading state is
        // never turned on.
        if (TextUtils.isEmpty(id)){
            return;
        }

        if (TextUtils.isEmpty(act.getClassRoomId())){
            return;
        }

        String url = "https://www.edu-platform.example/api/classroom/getListByStudent?"+"userId="+id+"&classroomId="+act.getClassRoomId()+"&type=100&pageNo=1&pageSize=-1";
        adpater.setShowLoading(true);
        OkGo.<PageModel<List<SKHwModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SKHwModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SKHwModel>>> response) {
                        adpater.setShowLoading(false);
                        // On an error response the list is emptied, so the empty message replaces
                        // any stale items.
                        boolean isError = ConnectUtil.checkError(mContext, response.body(), "");
                        if (isError){
                            datas.clear();
                            adpater.setDatas(datas);
                            return;
                        }
                        List<SKHwModel> dataList = response.body().getList();
                        datas.clear();
                        if (dataList != null && !dataList.isEmpty()) {
                            datas.addAll(dataList);
                        }
                        adpater.setDatas(datas);

                        adpater.setShowLoading(false);
                    }


                    @Override
                    public void onError(Response<PageModel<List<SKHwModel>>> response) {
                        super.onError(response);
                        datas.clear();
                        adpater.setDatas(datas);
                        adpater.setShowLoading(false);
                    }
                });


    }

    private void setClick(){
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The refresh header closes after 1000 whatever the request does, since the fetch
                // is asynchronous.
                refreshlayout.finishRefresh(1000);
            }
        });

        adpater.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof SKHwModel){
                    SKHwModel model = (SKHwModel) o;
                    // The hid is set before switching, so the next fragment can read it from the
                    // activity.
                    act.setHid(model.getId());
                    // Type 1 opens fragment 3 and type 2 opens fragment 2; any other type only
                    // records the hid.
                    if (model.getType() == 1) {
                        act.switchFragment(3);
                    }else if (model.getType() == 2) {
                        act.switchFragment(2);
                    }
                }
            }
        });

    }

    /**
     * Lets the host activity reload the list after it has been created, through the same checks as
     * the first load.
     */
    public void refreshData(){
        initDatas();
    }

}
