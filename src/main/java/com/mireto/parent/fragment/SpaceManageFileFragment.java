/*
 * Lists the resources of one public space page by page and lets the user delete one after
 * confirming in a popup. setPublicId must be called before the view is created, because initView
 * loads page 1 at once and initDatas sends nothing without an id. initView also registers for
 * EventBus, so a RefreshFileEvent can reload page 1, and wires the adapter's item callback to the
 * popup. The popup's left button calls DelResFile for the item held in resource. pageNo and datas
 * are shared by the load callbacks, and datas is also the list the adapter draws.
 */
package com.mireto.parent.fragment;

import android.app.Activity;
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.adapter.SpaceFileAdapter;
import com.mireto.parent.entity.PublicResFull;
import com.mireto.parent.entity.PublicResRelation;
import com.mireto.parent.entity.RefreshFileEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CommonPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceManageFileFragment extends Fragment {
    private View view;
    private Context mContext;
    private Activity act;
    private RecyclerView rv_manager;
    private List<PublicResRelation> datas = new ArrayList<>();
    private SpaceFileAdapter adapter;
    /**
     * Space id sent as pId in both the list request and the remove request.
     */
    private String publicId;
    private int pageNo = 1;
    private int pageSize = 10;
    private CommonPop pop;
    /**
     * Item whose delete callback fired last; the popup's confirm action deletes this one.
     */
    private PublicResRelation resource;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        rv_manager = view.findViewById(R.id.edu_f_space_list);
        rv_manager.setLayoutManager(new LinearLayoutManager(act));
        rv_manager.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new SpaceFileAdapter(mContext, datas);
        // The loading state stays on until the first response or error turns it off.
        adapter.setShowLoading(true);
        rv_manager.setAdapter(adapter);

        pop = new CommonPop(act);
        pop.setTitle("确定删除该文件？");
        // initView runs only when the view is first inflated, so registration happens once and is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setClick();
        initDatas(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshFileEvent event){
        // Only a refresh value of 0 reloads; any other value is ignored.
        if(event.getRefresh() == 0){
            initDatas(true);
        }
    }

    /**
     * true reloads from page 1, false requests the next page. Example: with pages 1 and 2 loaded,
     * pageNo is 2; initDatas(false) requests page 3, and a failure restores pageNo to 2.
     */
    public void initDatas(boolean isRefresh) {
        if(isRefresh){
            pageNo = 1;
        }else {
            pageNo++;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // Offline, a load-more undoes its increment; a refresh keeps page 1.
            if (!isRefresh) {
                pageNo--;
            }
            return;
        }
        if (TextUtils.isEmpty(publicId)) {
            return;
        }

        String url = "https://www.space-app.example/api/space/public/resource/list?pId=" + publicId + "&pageNo=" + pageNo + "&pageSize=" + pageSize;

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        adapter.setShowLoading(false);
                        String json = response.body();
                        boolean status = ConnectUtil.checkError(mContext, json, "");
                        if (status) {
                            // An error body for a later page keeps the loaded entries and steps
                            // the page counter back. On page 1 it empties the list.
                            if (pageNo > 1) {
                                pageNo--;
                                return;
                            }
                            datas.clear();
                            adapter.setDatas(datas);
                            return;
                        }
                        PublicResFull info = Convert.fromJson(json, PublicResFull.class);
                        // Editing is enabled only when the response marks the user as owner or
                        // admin; a body that does not parse turns editing off.
                        adapter.setCanEdit(info != null && (info.isOwner() || info.isAdmin()));
                        if (info != null) {
                            List<PublicResRelation> resources = info.getPageResource().getList();
                            if (resources != null) {
                                // Page 1 replaces the list, later pages are appended.
                                if (pageNo == 1) {
                                    datas.clear();
                                }
                                datas.addAll(resources);
                                adapter.setDatas(datas);
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        adapter.setShowLoading(false);
                        // A failed later page keeps the loaded entries and restores the page
                        // counter; a failed first page empties the list.
                        if (pageNo > 1) {
                            pageNo--;
                            return;
                        }
                        datas.clear();
                        adapter.setDatas(datas);
                    }
                });
    }

    private void setClick() {
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof PublicResRelation) {
                    resource = (PublicResRelation)o;
                    // Nothing is deleted yet; DelResFile runs only after the popup's left button
                    // is pressed.
                    pop.showAtLocation(act.getWindow().getDecorView());
                }
            }
        });
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (resource != null) {
                    DelResFile();
                }
            }
        });
    }

    /**
     * Posts the space id and the selected resource's id to the remove endpoint and, on success,
     * drops that item from the local list without reloading.
     */
    private void DelResFile() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(publicId)) {
            return;
        }
        String url = "https://www.space-app.example/api/space/public/resource/remove";

        HttpParams params = new HttpParams();
        params.put("pId", publicId);
        // Only one resource id is sent per request, the one held in resource.
        params.put("rIds", resource.getResourceId());

        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean status = ConnectUtil.checkError(mContext, json, "");
                        if (status) {
                            return;
                        }
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        if (result != null) {
                            // Only status 200 removes the item locally; any other status from a
                            // parsed result shows no message.
                            if (result.getStatus() == 200) {
                                ToastUtil.showShortToast("删除成功");
                                // Removes by object identity and equality, so the selected entry
                                // disappears without another list request.
                                datas.remove(resource);
                                adapter.setDatas(datas);
                            }
                        } else {
                            // A body that cannot be parsed into CommonResult is reported as a
                            // failed delete.
                            ToastUtil.showShortToast("删除失败");
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("删除失败");
                    }
                });
    }

    public void setPublicId(String spacePublicId) {
        publicId = spacePublicId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus no longer delivers events to this
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
