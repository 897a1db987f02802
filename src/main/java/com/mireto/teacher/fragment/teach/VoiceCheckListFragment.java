/*
 * Shows the voice test passes of the group id held by TeachActivity in a grid. The list reloads
 * when the view is first created, when the fragment is shown again and when a RefreshVoiceEvent is
 * posted. Each successful load rebuilds both datas and ids, and tapping an unlocked pass that has
 * a type starts WordSentPred with the pass's text and the ids of every listed pass. EventBus
 * registration happens in initView and is undone in onDestroy.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvatia.cube.util.FileHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.WordSentPred;
import com.mireto.common.application.Config;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.RefreshVoiceEvent;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridVoicePassAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.VoicePass;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceCheckListFragment extends Fragment {

    private TeachActivity act;
    private Context mContext;
    private View view;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private LoadingHintView loading;

    private GridVoicePassAdapter adapter;
    private List<VoicePass> datas = new ArrayList<>();
    /**
     * Pass ids in the same order as datas, handed to WordSentPred as "infoList".
     */
    private ArrayList<String> ids = new ArrayList<>();

    private RecyclerView rv_main;

    private String groupId;   //班级的id


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        act = (TeachActivity) getActivity();
    }

    /**
     * Re-reads the group id from the activity each time the fragment is shown, so a group change
     * made elsewhere is picked up before reloading.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            groupId = act.getGroupId();
            initDatas();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_voice_list, container, false);
            initView();
        }
        return view;
    }

    /**
     * Delivered on the main thread, so the reload can touch the loading view and adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshVoiceEvent event) {
        initDatas();
    }

    private void initView() {

        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_scan_head);

        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        loading = (LoadingHintView) view.findViewById(R.id.edu_f_voicelist_loading);

        rv_main = (RecyclerView) view.findViewById(R.id.edu_f_voice_list);
        adapter = new GridVoicePassAdapter(mContext, datas);

        initGridView(rv_main);
        rv_main.setAdapter(adapter);


        FileHelper.extractProvisionOnce(mContext, Config.provisionFilename);
        groupId = act.getGroupId();
        // Runs once per instance because the view is cached; EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this);
        initDatas();
        setClick();
    }


    private void initDatas() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = "https://www.edu-platform.example/api/voice/test/list?groupId=" + groupId + "&pageNo=1&pageSize=-1";
        // Shown only after the network check, and each callback path cancels it.
        loading.show();
        OkGo.<PageModel<List<VoicePass>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<VoicePass>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<VoicePass>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            loading.cancle();
                            return;
                        }

                        List<VoicePass> list = response.body().getList();
                        // The adapter gets the same list object that was cleared and refilled
                        // here.
                        datas.clear();
                        datas.addAll(list);

                        adapter.setDatas(datas);

                        // Rebuilt from the same response so the ids sent on a tap match the grid's
                        // current contents.
                        ids.clear();

                        for (VoicePass pass : list) {
                            ids.add(pass.getId());
                        }

                        loading.cancle();
                    }

                    @Override
                    public void onError(Response<PageModel<List<VoicePass>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        loading.cancle();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Example: a phone in portrait gets 3 columns, while a phone in landscape or a pad gets 5.
     * Without a context no layout manager is set.
     */
    private void initGridView(RecyclerView gridView) {
        if (mContext == null) {
            return;
        }
        gridView.setHasFixedSize(true);
        gridView.setNestedScrollingEnabled(false);
        if (!ScreenUtil.isPortrait(mContext) || ScreenUtil.isPadOnly(mContext)) {

            if (gridView != null) {
                gridView.setLayoutManager(new GridLayoutManager(mContext, 5));
            }

        } else {
            if (gridView != null) {
                gridView.setLayoutManager(new GridLayoutManager(mContext, 3));
            }

        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button picks the host's fragment index from isFastJump: 1 when true, 5
                // otherwise.
                if (act.isFastJump()) {
                    act.switchFragment(1);
                } else {
                    act.switchFragment(5);
                }
            }
        });


        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof VoicePass) {

                    VoicePass entity = (VoicePass) o;
                    // Taps on locked passes do nothing.
                    boolean isLock = entity.isIfLocked();

                    if (!isLock) {
                        String id = entity.getId();
                        String content = entity.getContent();     //要评测的内容;

                        String type = entity.getType();
                        // A pass without a type opens nothing, although the type itself is not
                        // passed on.
                        if (TextUtils.isEmpty(type)) {
                            return;
                        }
                        Intent intent = new Intent(mContext, WordSentPred.class);

                        intent.putExtra("passId", id);
                        intent.putExtra("refText", content);
                        intent.putExtra("sort", entity.getSort());

                        // All listed ids go with the tapped one, along with its sort value, for
                        // the opened screen to use.
                        intent.putStringArrayListExtra("infoList", ids);

                        mContext.startActivity(intent);
                    }
                }
            }
        });

    }


}
