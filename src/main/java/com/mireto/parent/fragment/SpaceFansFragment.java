/*
 * Shows a paged list of users fetched from the server for a given user id, and lets the viewer
 * follow or unfollow each listed user. initDatas picks the user id, works out whether the viewer
 * is a visitor, and requests the page held in pageNo; pull-to-refresh resets pageNo to 1 and
 * load-more raises it before calling initDatas again. Page 1 replaces the list and later pages
 * append to it. isVisitor decides how addAttention and delAttention change an entry's type. The
 * unfollow button stores the chosen entry in currentEntity, and the popup's confirm button then
 * passes it to delAttention.
 */
package com.mireto.parent.fragment;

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
import com.mireto.parent.adapter.SpaceFansAdapter;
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

/**
 * 粉丝列表
 */

public class SpaceFansFragment extends Fragment {
    private Context mContext;
    private View view;
    private ImageView imv_back;
    private LinearLayout ll_headview;

    /**
     * The adapter receives this same list in its constructor and in every setDatas call, so it is
     * cleared and appended in place.
     */
    private List<AttentionEntity> datas = new ArrayList<>();

    private SpaceFansAdapter adapter;
    private RecyclerView lv_fans;
    private SmartRefreshLayout refresh;
    /**
     * The 1-based page of the next request. Load-more raises it before asking, and stepBackPage
     * lowers it again when that page fails or comes back empty.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    private SpaceCommonActivity act;
    private NormalPopuwindow pop;
    private boolean isVisitor;
    /**
     * The entry whose unfollow button was tapped last. It is not cleared after use, so the popup's
     * confirm acts on the most recent choice.
     */
    private AttentionEntity currentEntity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a SpaceCommonActivity; any other host throws
        // ClassCastException on attach.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. Only the first creation runs initView, so the
        // first page is requested only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_space_fans_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("粉丝");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        // 下拉刷新控件
        refresh = view.findViewById(R.id.edu_f_smart_refresh);

        lv_fans = view.findViewById(R.id.edu_f_space_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
        lv_fans.setLayoutManager(mLayoutManager);
        adapter = new SpaceFansAdapter(mContext, datas);
        lv_fans.setAdapter(adapter);

        // The adapter, the popup and the refresh layout must all exist before setClick attaches
        // listeners to them, so initDatas and setClick run last.
        pop = new NormalPopuwindow(act);
        pop.setLeft("放弃");
        pop.setRight("取消关注");

        initDatas();
        setClick();
    }

    /**
     * 初始化信息
     */
    private void initDatas() {
        // An empty visitor id from the host means the viewer is looking at their own list, so the
        // stored login id is used. A visitor id equal to the login id is treated the same way. Any
        // other id marks the viewer as a visitor.
        String userId = act.getVisitorId();
        if (TextUtils.isEmpty(userId)) {
            isVisitor = false;//不是访客
            userId = SharedPreferencesUtil.getString(mContext, "userId");
        } else {
            String uid = SharedPreferencesUtil.getString(mContext, "userId");
            if (TextUtils.equals(userId, uid)) {
                isVisitor = false;//不是访客
            } else {
                isVisitor = true;//访客
            }
        }

        // When offline, the request is skipped and the page counter is stepped back, so the next
        // load-more asks for the same page again.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            stepBackPage();
            return;
        }
        // The page number is captured when the request is sent, so a late response can be compared
        // with the current pageNo.
        final int requestPage = pageNo;
        String url = "https://www.school-space.example/api/space/follow/fans" + "?type=follow" + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&userId=" + userId;
        OkGo.<PageModel<List<AttentionPerson>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                        // Drops the response of a page the user has since moved back from. For
                        // example, load-more raises pageNo to 3, then a refresh resets it to 1;
                        // when the page-3 reply arrives, 3 > 1, so it is ignored instead of being
                        // appended to the new first page.
                        if (requestPage > pageNo) {
                            return;
                        }
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            stepBackPage();
                            return;
                        }
                        List<AttentionPerson> data = response.body().getList();
                        // An empty page after page 1 undoes the load-more increment. An empty
                        // first page empties the list on screen.
                        if (data != null && !data.isEmpty()) {
                            dealUserDatas(data);
                        } else {
                            if (pageNo != 1) {
                                pageNo--;
                            } else {
                                datas.clear();
                                adapter.setDatas(datas);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<AttentionPerson>>> response) {
                        super.onError(response);
                        stepBackPage();
                    }
                });
    }

    /**
     * Undoes the increment made by load-more, but never goes below 1, so a failed first page stays
     * at page 1.
     */
    private void stepBackPage() {
        if (pageNo > 1) {
            pageNo--;
        }
    }

    /**
     * 转换数据
     */
    private void dealUserDatas(List<AttentionPerson> data) {
        // Page 1 replaces the list, for example after a pull-to-refresh, and any later page is
        // appended to it.
        if (pageNo == 1) {
            datas.clear();
        }
        for (AttentionPerson person : data) {
            // A person without an office gets an empty office name instead of null.
            String officeName = "";
            if (person.getOffice() != null) {
                officeName = person.getOffice().getName();
            }
            AttentionEntity entity = new AttentionEntity(person.getId(), person.getName(), person.getFllowState(), person.getRoleNames(), officeName, "校内用户");
            if (!TextUtils.isEmpty(person.getPhoto())) {
                // The avatar lookup is given the entry and the adapter and runs only when the
                // person has a photo value. The entry is added to the list right away, without
                // waiting for it.
                UpLoadUtil.getHeadURL(person.getPhoto(), entity, adapter);
            }
            datas.add(entity);
        }
        adapter.setDatas(datas);
    }

    /**
     * 设置监听
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button asks the host activity to switch to its fragment index 1 instead
                // of popping this fragment.
                act.switchFragment(1);
            }
        });
        adapter.setCancleCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Unfollowing first asks for confirmation; the request is sent only from the
                // popup's right button, through currentEntity.
                if (o instanceof AttentionEntity) {
                    AttentionEntity entity = (AttentionEntity) o;
                    currentEntity = entity;
                    pop.setTitle("确定不再关注" + entity.getName() + "吗？");
                    pop.showAtLocation(view);
                }
            }
        });

        // Following needs no confirmation and is sent at once.
        adapter.setAttenCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AttentionEntity) {
                    AttentionEntity entity = (AttentionEntity) o;
                    addAttention(entity);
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

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always starts over at page 1. finishRefresh closes the animation after
                // 1000 ms whether or not the request has finished.
                pageNo = 1;
                initDatas();
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is raised before the request. Failure and empty-page paths lower it
                // again, so a page is never skipped.
                pageNo++;
                initDatas();
                refreshlayout.finishLoadmore();
            }
        });
    }

    /**
     * 添加关注
     */
    private void addAttention(AttentionEntity entity) {
        // The network check comes before the loading dialog is shown, so no dialog is left open
        // when offline. Every later path closes the dialog.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example/api/space/follow/add";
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
                            // A parsed reply whose status is not 200 shows no message; the dialog
                            // is still closed below.
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("关注成功");
                                // A visitor's entry moves from type 0 to 1 or from 3 to 2, and
                                // other types stay as they are. For the list owner, every entry
                                // becomes type 2. Only a follow success posts a RefreshEvent to
                                // EventBus; unfollow does not.
                                if (isVisitor) {//是访客
                                    if (entity.getType() == 0) {
                                        entity.setType(1);
                                    } else if (entity.getType() == 3) {
                                        entity.setType(2);
                                    }
                                } else {
                                    entity.setType(2);
                                }
                                adapter.notifyDataSetChanged();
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

    /**
     * 取消关注
     */
    private void delAttention(AttentionEntity entity) {
        // As in addAttention, the offline case returns before any dialog is opened.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example/api/space/follow/del";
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
                                // This mirrors addAttention: a visitor's entry moves from type 1
                                // to 0 or from 2 to 3, and for the list owner every entry becomes
                                // type 3. The adapter is then told that its data changed, so the
                                // row is redrawn.
                                if (isVisitor) {//是访客
                                    if (entity.getType() == 1) {
                                        entity.setType(0);
                                    } else if (entity.getType() == 2) {
                                        entity.setType(3);
                                    }
                                } else {
                                    entity.setType(3);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // This toast appears only when the reply cannot be parsed; a parsed
                            // reply with a status other than 200 closes the dialog silently.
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
}
