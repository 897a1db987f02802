/*
 * Shows the replies under one space comment in a paged list with pull-to-refresh and load-more,
 * and lets the user post a reply or delete one of their own. The host activity supplies the
 * comment through getSpaceCommentModel. initDatas reads its id into commentId, and getDatas
 * fetches one page at a time, with pageNo and isFirst shared across requests and callbacks. Page
 * one puts the comment itself at the top of datas, the list the adapter was built with, and later
 * pages append to it. Adapter and popup callbacks either set currentEntity or hand over typed
 * text, and deleteComment or BeginReply then send the request and update or reload the list.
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.LoadingHintView;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceReplyAdapter;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.parent.view.SpaceInputPop;
import com.mireto.parent.view.SpaceReplyPop;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复详情
 */
public class SpaceReplyFragment extends Fragment {

    /**
     * Root layout kept for the fragment's lifetime; it is also the anchor passed to both popups'
     * showAtLocation.
     */
    private View view;
    private Context mContext;
    /**
     * Host activity, cast in onAttach; it provides the comment to show and handles switching
     * fragments.
     */
    private SpaceCommonActivity act;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private LoadingHintView loading;
    private SmartRefreshLayout refresh;
    private RecyclerView lv_reply;
    private SpaceReplyAdapter adapter;

    private SpaceReplyPop replyPop;//删除或回复弹窗
    private SpaceInputPop inputPop;//输入弹窗

    /**
     * The same list instance is given to the adapter's constructor and to every setDatas call.
     * After a page-one load, index 0 holds the comment itself and the replies follow.
     */
    private List<SpaceReplyModel> datas = new ArrayList<>();//数据列表
    /**
     * Set in initDatas from the activity's comment and used as the target of posted replies; it
     * stays null until a comment has been read.
     */
    private String commentId;//评论id
    /**
     * Reply picked for deletion; it is set only for a reply written by the logged-in user, and
     * cleared when the input popup opens.
     */
    private SpaceReplyModel currentEntity;//选中的实体类
    /**
     * Advanced before a load-more request and rolled back on a network, error or failed-check
     * response, so the next attempt asks for the same page again.
     */
    private int pageNo = 1;//当前页码
    private int pageSize = 20;//页长度
    /**
     * Cleared on the first successful response, so the full loading overlay appears only for the
     * first request; later loads rely on the refresh layout's own indicator.
     */
    private boolean isFirst = true;//是否是第一次请求数据

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here means the fragment can only be attached to a SpaceCommonActivity; any other
        // host throws ClassCastException.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout and runs initView; later calls return the cached
        // view, keeping the adapter, popups and listeners already set up.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_reply, container, false);
            initView();
        }
        return view;
    }

    /**
     * 是否隐藏Fragment
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The list is fetched again from page one every time the fragment is shown, so
            // switching to a different comment in the activity takes effect here.
            pageNo = 1;
            initDatas();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_space_reply_head);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("回复详情");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        loading = view.findViewById(R.id.edu_f_space_reply_loading);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        lv_reply = view.findViewById(R.id.edu_f_space_reply_list);
        lv_reply.setLayoutManager(new LinearLayoutManager(act));
        lv_reply.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg),
                (int) act.getResources().getDimension(R.dimen.one)));
        // The adapter shares datas, so later changes to the list reach it through the same object
        // passed here.
        adapter = new SpaceReplyAdapter(mContext, datas);
        lv_reply.setAdapter(adapter);

        inputPop = new SpaceInputPop(act);
        replyPop = new SpaceReplyPop(act);

        // Loads the first page before the listeners exist; the refresh, load-more and popup
        // handlers are attached afterwards in setClick.
        initDatas();
        setClick();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Returns early when the activity has no comment, leaving commentId and the list as they
        // were.
        SpaceCommentModel entity = act.getSpaceCommentModel();//获取传递的参数
        if (entity == null) {
            return;
        }
        commentId = entity.getId();
        getDatas(entity.getId());
    }

    /**
     * 根据评论id获取回复列表
     *
     * @param commentId
     */
    private void getDatas(String commentId) {
        //检查网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // Undoes the increment made by onLoadmore when the request cannot be sent; page one is
            // never decremented below 1.
            if (pageNo > 1) {
                pageNo--;
            }
            return;
        }
        if (isFirst) {
            loading.show();
        }
        // Example: commentId c1 on the second page produces the query
        // commentId=c1&pageNo=2&pageSize=20.
        String url = "https://www.eduspace.example/api/space/comment/more?commentId=" + commentId + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        isFirst = false;
                        String json = response.body();
                        boolean b = ConnectUtil.checkError(mContext, json, "");
                        // When checkError reports an error, the overlay is closed, the page
                        // number is rolled back and the list stays unchanged.
                        if (b) {
                            if (pageNo > 1) {
                                pageNo--;
                            }
                            loading.cancle();
                            return;
                        }
                        SpaceCommentModel entity = Convert.fromJson(json, SpaceCommentModel.class);
                        if (entity != null) {
                            List<SpaceReplyModel> data = entity.getReplyCommentsPage().getList();
                            if (data != null && !data.isEmpty()) {
                                if (pageNo == 1) {
                                    datas.clear();
                                    // Page one rebuilds the list by wrapping the comment as a
                                    // SpaceReplyModel and placing it first. With 20 replies
                                    // returned, datas holds 21 items, and a following page 2 of 20
                                    // brings it to 41.
                                    SpaceReplyModel zero = new SpaceReplyModel(
                                            entity.getId(),
                                            entity.getCreateDate(),
                                            entity.getText(),
                                            entity.getSimpleUserInfo(),
                                            entity.getContent(),
                                            entity.getLikeCount(),
                                            entity.isIfLike());
                                    datas.add(zero);
                                }
                                datas.addAll(data);
                                dealDatas();
                                loading.cancle();
                                refresh.finishRefresh();
                            } else {
                                // An empty page leaves datas untouched. On page one the overlay
                                // switches to its no-data state; on later pages only a toast
                                // appears.
                                if (pageNo == 1) {
                                    loading.showNoData();
                                } else if (pageNo > 1) {
                                    ToastUtil.showShortToast("暂无更多数据");
                                }
                            }
                        } else {
                            // A body that does not convert to a model only closes the overlay.
                            loading.cancle();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        loading.cancle();
                    }
                });
    }

    /**
     * 加工数据
     */
    private void dealDatas() {
        // Runs over every item, including those from earlier pages and the comment at index 0.
        // Each item with a non-empty head id is passed, with its id and the adapter, to
        // UpLoadUtil.getHeadURL.
        for (SpaceReplyModel temp : datas) {
            if (!TextUtils.isEmpty(temp.getHeadId())) {
                UpLoadUtil.getHeadURL(temp.getHeadId(), temp, adapter);
            }
        }
        adapter.setDatas(datas);
    }

    private void setClick() {

        //返回键监听事件
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands control back to the activity through switchFragment with the value 4.
                act.switchFragment(4);
            }
        });

        //刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;//初始化页码
                initDatas();//重新获取数据
                // Ends the refresh animation after a fixed delay without waiting for the request;
                // a successful page with data also calls finishRefresh.
                refreshlayout.finishRefresh(2000);
            }
        });
        //加载更多
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number moves forward before the request, and getDatas rolls it back on
                // failure. finishLoadmore ends the animation right away rather than when the
                // response arrives.
                pageNo++;
                initDatas();
                refresh.finishLoadmore();
            }
        });

        //编辑
        adapter.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Clearing currentEntity keeps a later delete confirmation from acting on a reply
                // picked earlier. Text from this popup goes to BeginReply with commentId, not with
                // any selected reply.
                currentEntity = null;
                inputPop.setTarget("评论");
                inputPop.showAtLocation(view);
            }
        });

        //删除回复
        adapter.setEntityCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only a reply whose author id equals the userId stored in SharedPreferences opens
                // the delete popup. Other replies, and ones without user info, are ignored.
                if (o instanceof SpaceReplyModel) {
                    SpaceReplyModel entity = (SpaceReplyModel) o;
                    if (entity.getSimpleUserInfo() != null) {
                        String userId = entity.getSimpleUserInfo().getId();
                        String mUserId = SharedPreferencesUtil.getString(mContext, "userId");
                        if (TextUtils.equals(userId, mUserId)) {
                            currentEntity = entity;
                            replyPop.showSingleDelete();
                            replyPop.showAtLocation(view);
                        }
                    }
                }
            }
        });
        replyPop.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                // The null check covers a confirmation arriving after currentEntity was cleared by
                // opening the input popup.
                if (currentEntity != null) {
                    deleteComment(currentEntity);
                }
            }
        });

        //发表回复
        inputPop.setReplyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Non-String results from the input popup are ignored.
                if (o instanceof String) {
                    BeginReply(commentId, o.toString());
                }
            }
        });
    }

    /**
     * 发表回复
     *
     * @param commentId
     * @param text
     */
    private void BeginReply(String commentId, String text) {
        //检查网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The dialog is closed on every path of the callback below, including the error check and
        // onError.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.eduspace.example/api/space/comment/reply";
        HttpParams params = new HttpParams();
        params.put("commentId", commentId);
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("text", text);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean b = ConnectUtil.checkError(mContext, json, "回复失败");
                        if (b) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        if (result != null) {
                            // On status 200 the list is reloaded from page one so the new reply
                            // appears. A parsed result with any other status closes the dialog
                            // without a message.
                            if (result.getStatus() == 200) {
                                pageNo = 1;
                                getDatas(commentId);//重新获取数据
                            }
                        } else {
                            ToastUtil.showShortToast("回复失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("回复失败");
                        EloadingDialog.cancle();
                    }
                });
    }


    /**
     * 根据评论id删除评论
     *
     * @param currentEntity
     */
    private void deleteComment(SpaceReplyModel currentEntity) {
        //检查网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The parameter shadows the field of the same name; the request and its callback use this
        // parameter, so a later change to the field does not affect it.
        EloadingDialog.ShowDialog(mContext);
        // The selected reply's own id is sent as commentId, the same parameter name the list
        // request uses for the parent comment.
        String url = "https://www.eduspace.example/api/space/comment/delete?commentId=" + currentEntity.getId();
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean b = ConnectUtil.checkError(mContext, json, "");
                        if (b) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        if (result != null) {
                            // Success removes the reply from the local list instead of reloading,
                            // so pageNo and the other loaded pages stay as they were. contains and
                            // remove match through SpaceReplyModel's equals.
                            if (result.getStatus() == 200) {
                                ToastUtil.showShortToast("删除成功，刷新数据");
                                if (datas.contains(currentEntity)) {
                                    datas.remove(currentEntity);
                                }
                                adapter.setDatas(datas);
                            }
                        } else {
                            // A response that does not convert to a model shows a failure toast; a
                            // parsed result with a status other than 200 closes the dialog
                            // silently.
                            ToastUtil.showShortToast("删除失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        EloadingDialog.cancle();
                    }
                });
    }
}
