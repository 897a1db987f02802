/*
 * Shows a paged list of the followers of the public account whose id the host activity returns
 * from getPublicId, and lets the user follow or unfollow each follower. initDatas fetches one page
 * for the current pageNo, and dealUserDatas turns each AttentionPerson into an AttentionEntity row
 * in the shared datas list, which the SpaceFansAdapter displays. Pull-to-refresh resets pageNo to
 * 1, and load-more increments it before the request, so every failure path steps it back.
 * Unfollowing first goes through a confirmation popup that remembers the row in currentEntity,
 * while following is posted at once; both update the row's type in place on success.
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

public class SpacePuFansFragment extends Fragment {

    private View                 view;
    private Context              mContext;
    private SpaceCommonActivity  act;
    private LinearLayout         ll_headview;
    private ImageView            imv_back;
    /**
     * The same list instance is handed to the adapter and is changed in place; every change is
     * followed by setDatas or notifyDataSetChanged so the list on screen stays in step.
     */
    private List<AttentionEntity> datas = new ArrayList<>();
    private SmartRefreshLayout   refresh;
    private RecyclerView         lv_fans;
    private SpaceFansAdapter     adapter;
    /**
     * The page the next or in-flight request asks for, starting at 1; load-more raises it before
     * fetching.
     */
    private int         pageNo   = 1;
    private int         pageSize = 20;
    private NormalPopuwindow pop;
    /**
     * The row chosen for unfollowing, kept between the adapter tap and the popup's confirm button.
     */
    private AttentionEntity  currentEntity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host activity, so this fragment can only be attached to a SpaceCommonActivity;
        // getPublicId is read from it on every load.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later onCreateView returns the same view without running
        // initView again, which keeps the adapter, listeners and loaded rows.
        if (view == null){
            view = inflater.inflate(R.layout.parent_f_space_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_space_fans_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("粉丝");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        lv_fans = (RecyclerView) view.findViewById(R.id.edu_f_space_list);
        lv_fans.setLayoutManager(new LinearLayoutManager(act));
        adapter = new SpaceFansAdapter(mContext, datas);
        lv_fans.setAdapter(adapter);

        // One popup is built here and reused for every unfollow confirmation; its confirm action
        // is wired in setClick.
        pop = new NormalPopuwindow(act);
        pop.setLeft("放弃");
        pop.setRight("取消关注");
        initDatas();
        setClick();
    }

    private void initDatas() {
        String publicId = act.getPublicId();
        // Without a network, a load-more is undone: for example, pageNo 3 goes back to 2, so the
        // next load-more asks for page 3 again.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            if (pageNo > 1){
                pageNo--;
            }
            return;
        }
        // Captures the page this request was made for, so the callback can compare it with pageNo
        // after it may have changed.
        final int requestPage = pageNo;
        String url = "https://www.school-space.example/api/space/follow/public/fans?publicId=" +publicId + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        OkGo.<PageModel<List<AttentionPerson>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                // Drops a reply for a page beyond the current one: if page 3 is pending and a
                // refresh sets pageNo to 1, the page-3 reply is ignored because 3 > 1.
                if (requestPage > pageNo){
                    return;
                }
                // checkError reports true for an error reply, passing an empty message, and the
                // page number is stepped back as in the offline case.
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error){
                    if (pageNo > 1){
                        pageNo--;
                    }
                    return;
                }
                List<AttentionPerson> data = response.body().getList();
                // An empty or null page returns before dealUserDatas. An empty page 1 clears the
                // previous rows.
                if (data == null || data.isEmpty()){
                    // An empty later page leaves the existing rows and pageNo unchanged.
                    if (pageNo == 1){
                        datas.clear();
                        adapter.setDatas(datas);
                    }
                    return;
                }
                dealUserDatas(data);
            }

            @Override
            public void onError(Response<PageModel<List<AttentionPerson>>> response) {
                super.onError(response);
                // A failed request undoes the load-more increment, but never below page 1.
                if (pageNo > 1){
                    pageNo--;
                }
            }

        });
    }

    private void dealUserDatas(List<AttentionPerson> data) {
        // Page 1 replaces all rows, so a refresh does not append duplicates; later pages are
        // appended.
        if (pageNo == 1){
            datas.clear();
        }
        for (AttentionPerson person : data){
            String className = "";
            // A person without an office gets an empty class name rather than null.
            if (person.getOffice() != null){
                className = person.getOffice().getName();
            }
            AttentionEntity entity = new AttentionEntity(person.getId(), person.getName(),
                    person.getFllowState(), person.getRoleNames(), className, "校内用户");
            // Only a non-empty photo value is resolved to a head image; the entity and adapter are
            // passed along with it.
            if (!TextUtils.isEmpty(person.getPhoto())){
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
                act.finish();
            }
        });
        adapter.setCancleCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AttentionEntity){
                    AttentionEntity entity = (AttentionEntity) o;
                    // Only records the row and asks for confirmation; the request is sent from the
                    // popup's right-button callback.
                    currentEntity = entity;
                    pop.setTitle("确定不再关注" + entity.getName() + "吗？");
                    pop.showAtLocation(view);
                }
            }
        });
        adapter.setAttenCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AttentionEntity){
                    AttentionEntity entity = (AttentionEntity) o;
                    addAttention(entity);
                }
            }
        });
        // The confirm button acts on whatever row was stored last, and does nothing if no row has
        // been chosen yet.
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (currentEntity != null){
                    delAttention(currentEntity);
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always starts again from page 1, and the first page then clears the
                // rows in dealUserDatas.
                pageNo = 1;
                initDatas();
                // The refresh header closes after a fixed delay, whether or not the request has
                // finished.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request; initDatas and its callbacks lower it again if the
                // page cannot be loaded.
                pageNo++;
                initDatas();
                // The footer closes right away, without waiting for the network reply.
                refreshlayout.finishLoadmore();
            }
        });
    }

    /**
     * 关注
     */
    private void addAttention(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The loading dialog is closed on every path below: error reply, unparsable body, any
        // status, and request failure.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example/api/space/follow/add";
        HttpParams params = new HttpParams();
        // Follows the person by user id with a fixed follow type.
        params.put("toUserId", entity.getId(), new boolean[0]);
        params.put("type", "follow", new boolean[0]);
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
                    // Only status 200 changes the row; any other status closes the dialog with no
                    // toast.
                    if (info.getStatus() == 200){
                        ToastUtil.showShortToast("关注成功");
                        //处理列表状态
                        if (entity.getType() == 3){
                            entity.setType(2);
                        }else if (entity.getType() == 0){
                            entity.setType(1);
                        }
                        adapter.notifyDataSetChanged();
                        // Broadcasts a RefreshEvent so that subscribers elsewhere can reload after
                        // the follow succeeds.
                        EventBus.getDefault().post(new RefreshEvent(true, 1));
                    }
                }
                EloadingDialog.cancle();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A request failure leaves the row's type unchanged.
                ToastUtil.showShortToast("关注失败");
                EloadingDialog.cancle();
            }
        });
    }
    /**
     * 删除关注
     */
    private void delAttention(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.school-space.example/api/space/follow/del";
        HttpParams params = new HttpParams();
        // Uses the same user id and follow type as addAttention, but posts to the delete endpoint.
        params.put("toUserId", entity.getId(), new boolean[0]);
        params.put("type", "follow", new boolean[0]);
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
                    if (info.getStatus() == 200){
                        ToastUtil.showShortToast("取消关注成功");
                        //处理列表状态
                        if (entity.getType() == 2){
                            entity.setType(3);
                        }else if (entity.getType() == 1){
                            entity.setType(0);
                        }
                        // The row stays in the list; only its follow state is redrawn.
                        adapter.notifyDataSetChanged();
                    }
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
