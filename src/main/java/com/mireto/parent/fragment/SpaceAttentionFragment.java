/*
 * Shows a paged list of the users a space owner follows, and lets the viewer unfollow or follow
 * each of them. onCreateView inflates the layout once, and initView wires the list, its adapter
 * and a confirmation popup, loads page 1 and installs the listeners. initDatas fetches one page,
 * and dealUserDatas turns each person into an AttentionEntity in the shared datas list that the
 * adapter renders. Pull-to-refresh resets pageNo to 1 and load-more increments it before fetching;
 * offline or failed fetches step it back. The isVisitor flag set while fetching decides whether
 * unfollowing a row changes its state or removes it.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceAttentionAdapter;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.AttentionPerson;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpaceAttentionFragment extends Fragment {
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private RecyclerView lv_attention;
    private SpaceAttentionAdapter adapter;
    private List<AttentionEntity> datas = new ArrayList<>();
    private NormalPopuwindow pop;
    /**
     * Set by both row callbacks; the popup's right button unfollows whichever entity was stored
     * last.
     */
    private AttentionEntity currentEntity; //当前的关注实体
    private SpaceCommonActivity act;
    private SmartRefreshLayout refresh;
    /**
     * One-based page to request. Load-more raises it before fetching and failures lower it again,
     * so the next load-more retries the same page.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private Context mContext;
    /**
     * Recomputed on every fetch in initDatas; delAttention and addAttention read it to choose how
     * to update a row.
     */
    private boolean isVisitor;//是否是游客

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is a SpaceCommonActivity; any other host throws
        // ClassCastException here.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so coming back to this fragment reuses it and does not fetch
        // page 1 again.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_space_fans_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("关注");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        lv_attention = view.findViewById(R.id.edu_f_space_list);
        lv_attention.setLayoutManager(new LinearLayoutManager(act));
        adapter = new SpaceAttentionAdapter(mContext, datas);
        lv_attention.setAdapter(adapter);
        // The popup must exist before setClick registers its right-button callback.
        pop = new NormalPopuwindow(act);
        pop.setLeft("放弃");
        pop.setRight("取消关注");
        // The request is asynchronous, so the listeners set up next are in place before any
        // response arrives.
        initDatas();
        setClick();
    }

    private void initDatas() {
        String userId = act.getVisitorId();
        // An empty visitor id means the owner is viewing their own space, so the list is fetched
        // for the stored user id.
        if (TextUtils.isEmpty(userId)) {//为空，则说明是自己的空间，从SP中获取当前用户ID
            isVisitor = false;
            userId = SharedPreferencesUtil.getString(mContext, "userId");
        } else {//不为空，则与SP中的当前用户ID比较，判断是否是自己
            String id = SharedPreferencesUtil.getString(mContext, "userId");
            if (TextUtils.equals(userId, id)) {
                isVisitor = false;
            } else {
                isVisitor = true;
            }
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // Undo a load-more step while offline, e.g. pageNo went from 2 to 3, so it returns to
            // 2; page 1 is never lowered.
            if (pageNo > 1) pageNo--;
            return;
        }
        // Captured so a late response can be compared with the page that is current when it
        // arrives.
        final int requestPage = pageNo;
        String url = "https://www.school-space.example" + "/api/space/follow/my?type=follow" + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&userId=" + userId;
        OkGo.<PageModel<List<AttentionPerson>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                        // Drops a response for a page newer than the current one, e.g. page 3 was
                        // in flight when a refresh reset pageNo to 1, so stale rows are not
                        // appended.
                        if (requestPage > pageNo) return;
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            // Only the response for the current page rolls pageNo back, so an
                            // older page's error cannot undo a newer page count.
                            if (requestPage == pageNo && pageNo > 1) pageNo--;
                            return;
                        }
                        List<AttentionPerson> data = response.body().getList();
                        if (data != null && !data.isEmpty()) {
                            dealUserDatas(data);
                        } else if (pageNo == 1) {
                            datas.clear();
                            adapter.setDatas(datas);
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<AttentionPerson>>> response) {
                        super.onError(response);
                        if (requestPage == pageNo && pageNo > 1) pageNo--;
                    }
                });
    }

    private void dealUserDatas(List<AttentionPerson> data) {
        // Page 1 replaces the list; later pages append to it.
        if (pageNo == 1) {
            datas.clear();
        }
        for (AttentionPerson person : data) {
            // Rows whose person has no office get an empty class name.
            String className = "";
            if (person.getOffice() != null) {
                className = person.getOffice().getName();
            }
            AttentionEntity entity = new AttentionEntity(person.getId(), person.getName(), person.getFllowState(),
                    person.getRoleNames(), className, "校内用户");
            if (!TextUtils.isEmpty(person.getPhoto())) {
                // The avatar URL is resolved asynchronously with the entity and adapter, while the
                // entity is added to the list right away.
                UpLoadUtil.getHeadURL(person.getPhoto(), entity, adapter);
            }
            datas.add(entity);
        }
        adapter.setDatas(datas);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hands control to the activity's fragment switch instead of
                // closing the activity.
                act.switchFragment(1);
            }
        });
        adapter.setCancleCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AttentionEntity) {
                    AttentionEntity entity = (AttentionEntity) o;
                    currentEntity = entity;
                    pop.setTitle("确定不再关注" + entity.getName() + "吗？");
                    // The popup only asks for confirmation; the unfollow starts from its
                    // right-button callback.
                    pop.showAtLocation(view);
                }
            }
        });
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (currentEntity != null) {
                    delAttention(currentEntity);
                }
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AttentionEntity) {
                    AttentionEntity entity = (AttentionEntity) o;
                    currentEntity = entity;
                    // Following needs no confirmation, unlike unfollowing.
                    addAttention(entity);
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
                initDatas();
                // The header closes after a fixed delay, independent of when the asynchronous
                // fetch finishes.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the fetch; initDatas and its callbacks lower it again if the page
                // cannot be loaded.
                pageNo++;
                initDatas();
                refreshlayout.finishLoadmore();
            }
        });
    }

    /**
     * Sends the unfollow request for one entity. The loading dialog opens only after the network
     * check and is dismissed on each exit path.
     */
    private void delAttention(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example" + "/api/space/follow/del";
        HttpParams params = new HttpParams();
        params.put("toUserId", entity.getId());
        params.put("type", "follow");
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "取消关注失败");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("取消关注成功");
                                // A visitor's list stays the same length, with the row's state set
                                // to 0. On the owner's own list the row is removed.
                                if (isVisitor) {//如果是游客身份，则只要改变状态为0
                                    entity.setType(0);
                                } else {//如果本身就是自己，则要移除某项
                                    if (datas.contains(entity)) {
                                        datas.remove(entity);
                                    }
                                }
                                adapter.setDatas(datas);
                            }
                        } else {
                            ToastUtil.showShortToast("取消关注失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("取消关注失败");
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * Sends the follow request for one entity, with the same network check and loading-dialog
     * handling as delAttention.
     */
    private void addAttention(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example" + "/api/space/follow/add";
        HttpParams params = new HttpParams();
        params.put("toUserId", entity.getId());
        params.put("type", "follow");
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "关注失败");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("关注成功");
                                // Only states 0 and 3 change, to 1 and 2; any other state, and
                                // every row on the owner's own list, keeps its value.
                                if (isVisitor) {//如果是游客身份，则更新关注状态：0变为1，3变为2
                                    if (entity.getType() == 0) {
                                        entity.setType(1);
                                    } else if (entity.getType() == 3) {
                                        entity.setType(2);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // After a successful follow, other EventBus subscribers are told
                                // to refresh.
                                EventBus.getDefault().post(new RefreshEvent(true, 1));
                            }
                        } else {
                            ToastUtil.showShortToast("关注失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("关注失败");
                        EloadingDialog.cancle();
                    }
                });
    }
}
