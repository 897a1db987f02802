/*
 * Lists a space's admins and, for the owner, offers adding and removing them. The authority level
 * read from the host SpaceManagerActivity decides whether the header's right text shows 增加 and
 * whether tapping a row opens the removal popup. The chosen user is kept in curUser until the
 * popup's confirm button sends the removal. The list is fetched on creation, on pull-to-refresh or
 * load-more, and on RefreshManagerEvent values 1 or 2. A successful removal drops the user locally
 * and posts refresh value 0 so the main manage page reloads its admin grid.
 */
package com.mireto.parent.fragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpaceManageListAdapter;
import com.mireto.parent.entity.EduUser;
import com.mireto.parent.entity.RefreshManagerEvent;
import com.mireto.parent.entity.SpaceManageModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CommonPop;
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
 * Description：人人通管理员列表
 */
public class SpaceManageGroupFragment extends Fragment {

    private View view;
    private SpaceManagerActivity act;
    private Context mContext;
    private LinearLayout ll_headview;
    private TextView tv_right;
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_manager;
    private SpaceManageListAdapter adapter;
    /**
     * Shared with SpaceManageListAdapter; initDatas clears and refills this instance and a removal
     * deletes from it.
     */
    private List<EduUser> datas = new ArrayList<>();

    /**
     * Copied from the host once in initView; the main manage page sets 1 for owner, 2 for admin
     * and 3 for others, and -1 is the starting value here.
     */
    private int auth = -1;//是否有权限操作
    /**
     * Set when a row is tapped and read by the popup confirm, so it names the last row chosen.
     */
    private EduUser curUser;//要删除的用户

    private CommonPop pop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a SpaceManagerActivity.
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its one-time initView are reused across onCreateView calls, keeping a
        // single EventBus registration.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_manage_group, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_space_manage_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("管理员");

        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        // Starts empty so nothing shows until the authority check below sets the text.
        tv_right.setText("");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        LinearLayout ll_search = view.findViewById(R.id.edu_f_ll_manage_search);
        ll_search.setVisibility(View.GONE);

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        rv_manager = view.findViewById(R.id.edu_f_space_manager_list);
        rv_manager.setLayoutManager(new LinearLayoutManager(act));
        rv_manager.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));

        adapter = new SpaceManageListAdapter(mContext, datas);
        adapter.setEmptyString("暂无数据");
        // No add row in this list; adding goes through the header text instead.
        adapter.setCanAdd(false);//不需要添加用户
        rv_manager.setAdapter(adapter);

        pop = new CommonPop(act);
        // Read once when the view is built; a later setAuth on the activity is not seen here until
        // the view is built again.
        auth = act.getAuth();
        if (auth != -1) {
            // Example: the owner (1) sees 增加; an admin (2) or other (3) gets an invisible right
            // text that keeps its space; -1 leaves it empty but visible.
            if (auth < 2) {//创建人可以增加管理员
                tv_right.setText("增加");
            } else {
                tv_right.setVisibility(View.INVISIBLE);
            }
        }

        EventBus.getDefault().register(this);

        setClick();
        //获取管理员列表
        initDatas();
    }

    /**
     * Reloads on value 1 or 2 but not 0, the value this fragment posts after a removal, so its own
     * post does not trigger another fetch here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshManagerEvent event) {
        if (event.getRefresh() == 1 || event.getRefresh() == 2) {
            initDatas();
        }
    }

    //获取管理员列表
    private void initDatas() {
        // No network means a toast and no request; the list stays as it was.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(act.getPublicId())) {
            return;
        }

        String url = "https://www.school-space.example/api/space/public/admin/list?publicId=" + act.getPublicId();

        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, result, "");
                        if (hasError)
                            return;
                        // The body is parsed as an array of SpaceManageModel and turned into a
                        // list.
                        List<SpaceManageModel> info = Convert.jsonToList(result, SpaceManageModel[].class);
                        // A null or empty reply leaves the previous list on screen instead of
                        // clearing it.
                        if (info != null && !info.isEmpty()) {
                            datas.clear();
                            for (SpaceManageModel model : info) {
                                EduUser user = model.getUser();
                                if (user != null) {
                                    // The owner flag comes from the model, so it is copied onto
                                    // the user so that the rows, built from EduUser, carry it.
                                    user.setOwner(model.getOwner());
                                    if (!TextUtils.isEmpty(user.getPhoto())) {
                                        // Photo paths are passed, together with the adapter, to
                                        // UpLoadUtil.getHeadURL to resolve head images.
                                        UpLoadUtil.getHeadURL(user.getPhoto(), user, adapter);
                                    }
                                    datas.add(user);
                                }
                            }
                            adapter.setDatas(datas);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(1);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Header right text, which carries a label only for the owner; see the authority
                // check in initView.
                act.switchFragment(3);
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // Ends the refresh animation after a 1000 ms delay rather than when the request
                // returns.
                refreshlayout.finishRefresh(1000);
            }
        });

        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more refetches the whole list, since the request carries no page parameter;
                // the footer closes at once.
                initDatas();
                refresh.finishLoadmore();
            }
        });

        //移除管理员
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                // Only EduUser payloads are handled; other objects from the adapter are ignored.
                if (obj instanceof EduUser) {
                    // A row opens the popup only when auth is below 2; for other values a tap has
                    // no effect.
                    if (auth < 2) {//只有创建人有删除权限
                        curUser = (EduUser) obj;
                        pop.setTitle("移除管理员？");
                        pop.showAtLocation(act.getWindow().getDecorView());
                    }
                }

            }
        });

        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Guards against a confirm before any row was chosen.
                if (curUser != null) {
                    DelSpaceManager(curUser);
                }
            }
        });
    }

    /**
     * Posts the removal with the operator's stored userId, the removed admin's id as opUserId, and
     * the space id.
     */
    private void DelSpaceManager(EduUser user) {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(act.getPublicId())) {
            return;
        }

        String url = "https://www.school-space.example/api/space/public/admin/remove";

        HttpParams params = new HttpParams();
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("opUserId", user.getId());
        params.put("publicId", act.getPublicId());

        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, result, "");
                        if (hasError)
                            return;
                        CommonResult info = Convert.fromJson(result, CommonResult.class);
                        if (info != null) {

                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("移除成功");
                                // The user object came from this list, so it is removed from it
                                // and the list is redrawn without a new request.
                                datas.remove(user);
                                adapter.setDatas(datas);
                                // Value 0 reloads only the main manage page, whose admin count and
                                // grid depend on this list.
                                EventBus.getDefault().post(new RefreshManagerEvent(0));
                            }
                        } else {
                            // Reached only for a reply that does not parse; a non-200 status ends
                            // without a toast.
                            ToastUtil.showShortToast("移除失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("移除失败");
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        EventBus.getDefault().unregister(this);
    }
}
