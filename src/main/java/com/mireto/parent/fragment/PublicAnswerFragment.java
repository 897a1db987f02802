/*
 * Shows a paged list of question-and-answer entries in a vertical RecyclerView, loaded with OkGo
 * GET requests for either a publicId or a visitorId. The host passes publicId, visitorId,
 * publicName and the manager role through setters, and these values pick the query and decide
 * whether the adapter shows edit controls or the ask action. A shared page counter moves forward
 * before each load and steps back when a later page fails, while page 1 replaces the list. A
 * RefreshAnswerEvent with value 0 reloads from page 1. Item taps open PublicAnswerActivity, and
 * the adapter's go callback opens AskQueActivity.
 */
package com.mireto.parent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.activity.AskQueActivity;
import com.mireto.parent.activity.PublicAnswerActivity;
import com.mireto.parent.adapter.PublicAnswerAdapter;
import com.mireto.parent.entity.PublicAnswerEntity;
import com.mireto.parent.entity.RefreshAnswerEvent;
import com.mireto.parent.view.AnswerPop;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicAnswerFragment extends Fragment {

    private View view;
    private Context mContext;
    private AnswerPop pop;
    private Activity act;
    private PublicAnswerAdapter adapter;
    /**
     * Manager role: managers get edit controls (only when publicId is set) and no ask action,
     * while other users get the ask action and the popup.
     */
    private boolean isManager;

    /**
     * One list instance is handed to the adapter and refilled in place, so setDatas always
     * receives this same list.
     */
    private List<PublicAnswerEntity> datas = new ArrayList<>();
    private String publicId;
    private String visitorId;
    private String publicName;
    private RecyclerView lv_space;
    /**
     * 请求页数
     */
    private int pageNo = 1;
    /**
     * 请求大小
     */
    private int pageSize = 10;
    /**
     * Width in pixels given to the adapter for each grid cell, recomputed on every configuration
     * change.
     */
    private int rawWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // Both fields stay null until attach, and initGridView returns early while either is null.
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so initView, and with it the EventBus
        // registration, runs once per fragment instance and never registers twice.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space,container,false);
            initView();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes which screen side is shorter and the column count, so the cell width is
        // recomputed and the list redrawn.
        initGridView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshAnswerEvent event) {
        // Only a refresh value of 0 reloads, and it always restarts at page 1.
        if (event.getRefresh() == 0) {
            initDatas(true);
        }
    }

    private void initGridView() {
        if (((mContext == null) | (act == null))) {
            return;
        }
        WindowManager windownManager = act.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windownManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Uses the shorter screen side, so a 1080x1920 display gives 1080 in either orientation.
        width = width > height ? height : width;

        // If 40dp converts to 120px, a 1080px phone in portrait gets (1080 - 120) / 3 = 320 per
        // cell; landscape or tablet divides by five after removing 50dp.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {// 竖屏，列数为3
            rawWidth = (width - DensityUtil.dip2px(mContext, 40)) / 3;
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        } else {// 横屏或平板，列数为5
            rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 5;
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        lv_space = ((RecyclerView) view.findViewById(R.id.edu_f_space_list));

        lv_space.setLayoutManager(new LinearLayoutManager(act));
        lv_space.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg),
                (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new PublicAnswerAdapter(mContext, datas);
        adapter.setShowLoading(true);
        lv_space.setAdapter(adapter);
        initGridView();
        pop = new AnswerPop(act);
        // The ask action is enabled only when a publicId is set and the user is not a manager.
        if (!TextUtils.isEmpty(publicId)) {
            pop.setPublicId(publicId);
            if (isManager) {
                adapter.setGoGoGo(false);
            } else {
                adapter.setGoGoGo(true);
            }
        } else {
            adapter.setGoGoGo(false);
        }
        // Registration comes before the first load so a refresh event posted during it is not
        // missed; onDestroy removes it.
        EventBus.getDefault().register(this);
        initDatas(true);
        setClick();
    }


    /**
     * 分页查询问答数据
     *
     * @param isRefresh 是否刷新：
     *                  true：从第1页重新查询
     *                  false：查询下一页，pageNo+1
     */
    public void initDatas(boolean isRefresh) {
        // The counter changes before the request, so the callbacks read the page that was actually
        // asked for.
        if (isRefresh) {
            pageNo = 1;
        } else {
            pageNo = pageNo + 1;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // Offline, a next-page call undoes its increment so the next attempt asks for the same
            // page again.
            if (!isRefresh) pageNo--;
            return;
        }

        String url = "";

        // publicId takes precedence over visitorId when both are set.
        if (!TextUtils.isEmpty(publicId)) {
            url = "https://www.edu-platform.example/api/space/qa/page?publicId=" + publicId + "&pageNo=" + pageNo
                    + "&pageSize=" + pageSize;
            if (isManager) {
                adapter.setShowEdit(true);
            } else {
                adapter.setShowEdit(false);
            }
        } else if (!TextUtils.isEmpty(visitorId)) {
            url = "https://www.edu-platform.example/api/space/qa/page?userId=" + visitorId + "&pageNo=" + pageNo
                    + "&pageSize=" + pageSize;
            adapter.setShowEdit(false);
        }

        // NO_CACHE makes every load go to the network, so a refresh never shows stale pages.
        OkGo.<PageModel<List<PublicAnswerEntity>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<PublicAnswerEntity>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<PublicAnswerEntity>>> response) {
                        adapter.setShowLoading(false);
                        // An error clears the list only on page 1. A later page keeps the loaded items
                        // and steps the page counter back.
                        boolean isError = ConnectUtil.checkError(mContext, response.body(), "");
                        if (isError) {
                            if (pageNo == 1) {
                                datas.clear();
                                adapter.setDatas(datas);
                            }
                            if (pageNo > 1) pageNo--;
                            return;
                        }
                        // The entries of the page come from the list field of the PageModel body.
                        List<PublicAnswerEntity> data = response.body().getList();

                        // Page 1 replaces the list, while later pages are appended after the items
                        // already loaded.
                        if (pageNo == 1) {// 第一次进来或者刷新
                            datas.clear();
                        }
                        datas.addAll(data);

                        // dealModel runs over every item in the list, including items from earlier
                        // pages, on each successful load.
                        for (PublicAnswerEntity model : datas) {
                            SpaceUtil.dealModel(model, adapter);
                        }

                        adapter.setDatas(datas);
                    }

                    @Override
                    public void onError(Response<PageModel<List<PublicAnswerEntity>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        adapter.setShowLoading(false);
                        // A failed request rolls back the same way as an error body: page 1
                        // empties the list, and a later page steps the counter back.
                        if (pageNo == 1) {
                            datas.clear();
                            adapter.setDatas(datas);
                        }
                        if (pageNo > 1) pageNo--;
                    }
                });
    }

    private void setClick() {
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof PublicAnswerEntity) {
                    PublicAnswerEntity model = (PublicAnswerEntity) o;
                    Intent intent = new Intent(mContext, PublicAnswerActivity.class);
                    // The role is passed so the detail screen can apply the same manager rules.
                    intent.putExtra("Role", isManager);
                    intent.putExtra("AnswerEntity", model);
                    mContext.startActivity(intent);
                }
            }
        });
        adapter.setGoCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, AskQueActivity.class);
                intent.putExtra("publicId", publicId);
                intent.putExtra("publicName", publicName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before the view exists, only the flag is stored and initView applies it later; afterwards
     * the adapter is updated at once.
     */
    public void setManager(boolean manager) {
        isManager = manager;
        if (adapter == null) {
            return;
        }
        if (isManager) {
            if (!TextUtils.isEmpty(publicId)) {
                adapter.setShowEdit(true);
            } else {
                adapter.setShowEdit(false);
            }
            adapter.setGoGoGo(false);
        } else {
            adapter.setGoGoGo(true);
        }
    }

    public void setPopDismiss() {
        if (pop != null) {
            pop.dismiss();
        }
    }

    /**
     * Managers never see the popup, and other users see it only once at least one entry is loaded.
     */
    public void setPopShow() {
        if (pop != null) {
            if (isManager) {
                pop.dismiss();
            } else {
                if (!datas.isEmpty()) {
                    pop.showAtLocation(act.getWindow().getDecorView());
                }
            }
        }
    }

    /**
     * If this runs before initView, only the id is stored; initView passes it to the popup and the
     * adapter afterwards.
     */
    public void setPublicId(String publicId) {
        this.publicId = publicId;
        if (pop != null && adapter != null) {
            pop.setPublicId(publicId);
            if (isManager) {
                adapter.setGoGoGo(false);
            } else {
                adapter.setGoGoGo(true);
            }
        }
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
        if (pop != null) {
            pop.setPublicName(publicName);
        }
    }

    /**
     * The value is only stored and is used by the next initDatas call when no publicId is set.
     */
    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }
}
