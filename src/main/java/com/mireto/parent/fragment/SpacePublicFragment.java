/*
 * Shows a paged list of the public accounts that a user follows, and lets the viewer follow or
 * unfollow them. Each load picks the user: the visitor id from the host activity if there is one,
 * or else the stored own userId, and it sets isVisitor when the two differ. isVisitor then decides
 * what a successful unfollow does, either resetting the row's type or removing the row, and
 * whether a successful follow updates the row. Paging works like a counter: pull-to-refresh sets
 * pageNo to 1, load-more raises it first, and restorePageNo lowers it after a failed load, but
 * only if no later change to pageNo has happened since.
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
import com.mireto.parent.adapter.SpaceAttentionAdapter;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.SearchPublicModel;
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

public class SpacePublicFragment extends Fragment {

    private View                 view;
    private Context              mContext;
    private SpaceCommonActivity  act;
    private LinearLayout         ll_headview;
    private ImageView            imv_back;
    /**
     * The list shared with the adapter and changed in place, so it must be pushed back with
     * setDatas after each change.
     */
    private List<AttentionEntity> datas = new ArrayList<>();
    private SmartRefreshLayout   refresh;
    private RecyclerView         lv_attention;
    private SpaceAttentionAdapter adapter;
    /**
     * The page the next or in-flight request asks for; refresh sets it to 1 and load-more raises
     * it before the request.
     */
    private int         pageNo   = 1;
    private int         pageSize = 20;
    private NormalPopuwindow     pop;
    private AttentionEntity      currentEntity;
    /**
     * Recomputed on every initDatas call. True only when a visitor id is present and differs from
     * the stored own userId.
     */
    private boolean         isVisitor = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to be a SpaceCommonActivity, which supplies getVisitorId and
        // switchFragment.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and sets up only once; later calls return the kept view with its rows and
        // listeners intact.
        if (view == null){
            view = inflater.inflate(R.layout.parent_f_space_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_space_fans_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("关注");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        lv_attention = (RecyclerView) view.findViewById(R.id.edu_f_space_list);
        lv_attention.setLayoutManager(new LinearLayoutManager(act));
        adapter = new SpaceAttentionAdapter(mContext, datas);
        lv_attention.setAdapter(adapter);

        // One confirmation popup is shared by all rows; its confirm button runs delPublic on
        // currentEntity.
        pop = new NormalPopuwindow(act);
        pop.setLeft("放弃");
        pop.setRight("取消关注");
        initDatas();
        setClick();
    }

    private void initDatas() {
        //判断是访客模式还是我的关注
        String userId = act.getVisitorId();
        // With no visitor id, the list is the viewer's own, taken from the stored userId.
        if (TextUtils.isEmpty(userId)){
            isVisitor = false;
            userId = SharedPreferencesUtil.getString(mContext, "userId");
        }else{
            String stringExtra = SharedPreferencesUtil.getString(mContext, "userId");
            // A visitor id equal to the viewer's own id still counts as the viewer's own list.
            if (TextUtils.equals(userId, stringExtra)){
                isVisitor = false;
            }else{
                isVisitor = true;
            }
        }
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // Offline, the current page is passed in, so restorePageNo always lowers pageNo by one
            // when pageNo is above 1.
            restorePageNo(pageNo);
            return;
        }
        // Remembers which page this request was for, so the reply can be matched against pageNo.
        final int requestPageNo = pageNo;
        String url = "https://www.school-space.example/api/space/follow/my/public" + "?pageNo=" + pageNo + "&pageSize=" + pageSize + "&userId=" + userId;
        OkGo.<PageModel<List<SearchPublicModel>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SearchPublicModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<SearchPublicModel>>> response) {
                // Ignores a reply for a page beyond the current one, for example a page-3 reply
                // arriving after a refresh has set pageNo to 1.
                if (pageNo < requestPageNo){
                    return;
                }
                // checkError returns true for an error reply; the load-more step is then undone
                // for this request's page.
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error){
                    restorePageNo(requestPageNo);
                    return;
                }
                List<SearchPublicModel> data = response.body().getList();
                // A toast appears only for an empty page after the first. An empty first page
                // clears any existing rows without a toast.
                if (data == null || data.isEmpty()){
                    // The "no more data" toast only appears after page 1; an empty first page
                    // clears the list.
                    if (pageNo > 1){
                        ToastUtil.showShortToast("没有更多数据...");
                    }else{
                        datas.clear();
                        adapter.setDatas(datas);
                    }
                    return;
                }
                dealPublicData(data);
            }

            @Override
            public void onError(Response<PageModel<List<SearchPublicModel>>> response) {
                super.onError(response);
                // A request failure undoes the load-more step only if pageNo still equals this
                // request's page.
                restorePageNo(requestPageNo);
            }
        });
    }

    private void restorePageNo(int requestPageNo) {
        // For example, when page 3 fails while pageNo is still 3, pageNo goes to 2; if a refresh
        // has already set it to 1, nothing changes, and page 1 is never lowered.
        if (requestPageNo > 1 && pageNo == requestPageNo){
            pageNo--;
        }
    }

    private void dealPublicData(List<SearchPublicModel> data) {
        // Page 1 replaces the list, and later pages append to it.
        if (pageNo == 1){
            datas.clear();
        }
        for (SearchPublicModel model : data){
            // The public account id becomes the row id, used later as publicId in the follow and
            // unfollow posts.
            AttentionEntity entity = new AttentionEntity(model.getPublicId(), model.getName(), model.getFollowState(),
                    "人人通");
            // Only a non-empty photo value is passed on for head-image resolution, along with the
            // entity and adapter.
            if (!TextUtils.isEmpty(model.getPhoto())){
                UpLoadUtil.getHeadURL(model.getPhoto(), entity, adapter);
            }
            datas.add(entity);
        }
        adapter.setDatas(datas);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back switches the host activity to its fragment index 1 instead of closing the
                // activity.
                act.switchFragment(1);
            }
        });
        adapter.setCancleCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AttentionEntity){
                    AttentionEntity entity = (AttentionEntity) o;
                    // Stores the row and asks for confirmation; the unfollow request is only sent
                    // from the popup's confirm button.
                    currentEntity = entity;
                    pop.setTitle("确定不再关注" + entity.getName() + "吗？");
                    pop.showAtLocation(view);
                }
            }
        });
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Acts on the last stored row, which may also have been set by the follow callback
                // below.
                if (currentEntity != null){
                    delPublic(currentEntity);
                }
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AttentionEntity){
                    AttentionEntity entity = (AttentionEntity) o;
                    // Following also overwrites currentEntity before posting, without asking for
                    // confirmation.
                    currentEntity = entity;
                    addPublic(currentEntity);
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarts from page 1. isVisitor is also recomputed, because initDatas re-reads
                // the visitor id.
                pageNo = 1;
                initDatas();
                // The refresh header closes after a fixed delay, whether or not the reply has
                // arrived.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before loading; failed loads lower it through restorePageNo.
                pageNo++;
                initDatas();
                // The footer closes immediately, without waiting for the reply.
                refreshlayout.finishLoadmore();
            }
        });
    }

    /**
     * 取消关注
     */
    private void delPublic(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The loading dialog is closed on every outcome below.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example/api/space/follow/public/del";
        HttpParams params = new HttpParams();
        // Identifies the account only by its public id, with no user or type parameter.
        params.put("publicId", entity.getId(), new boolean[0]);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "取消关注失败");
                if (error){
                    EloadingDialog.cancle();
                    return;
                }
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info == null){
                    ToastUtil.showShortToast("取消关注失败");
                }else{
                    // Only status 200 updates the list; other statuses close the dialog with no
                    // toast.
                    if (info.getStatus() == 200){
                        ToastUtil.showShortToast("取消关注成功");
                        //处理列表状态
                        if (isVisitor){
                            //访客模式 修改关注状态
                            entity.setType(0);
                        }else{
                            //我的关注 删除数据
                            if (datas.contains(entity)){
                                datas.remove(entity);
                            }
                        }
                        // Pushes the list back in both cases, so a type change or a removed row is
                        // redrawn.
                        adapter.setDatas(datas);
                    }
                }
                EloadingDialog.cancle();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed request leaves the row and list unchanged.
                ToastUtil.showShortToast("取消关注失败");
                EloadingDialog.cancle();
            }
        });
    }

    /**
     * 关注
     */
    private void addPublic(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example/api/space/follow/public/add";
        HttpParams params = new HttpParams();
        params.put("publicId", entity.getId(), new boolean[0]);
        // Sends the account id with ifFavorite fixed at 0.
        params.put("ifFavorite", 0, new boolean[0]);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "关注失败");
                if (error){
                    EloadingDialog.cancle();
                    return;
                }
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info == null){
                    ToastUtil.showShortToast("关注失败");
                }else{
                    // Only status 200 counts as success; any other status closes the dialog with
                    // no toast.
                    if (info.getStatus() == 200){
                        ToastUtil.showShortToast("关注成功");
                        //处理列表状态
                        if (isVisitor){
                            //访客的关注 修改为已关注
                            entity.setType(1);
                            adapter.setDatas(datas);
                        }
                    }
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
