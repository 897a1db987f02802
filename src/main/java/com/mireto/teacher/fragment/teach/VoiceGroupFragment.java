/*
 * Shows a three-column grid of voice groups for the attribute id taken from the hosting
 * TeachActivity. The view is inflated once and reused. On first creation and each time the
 * fragment is shown again, it rereads the attribute id and refetches the group list without cache.
 * Each PassModel in the response becomes a CheckEntity in the shared datas list that the adapter
 * displays. When exactly one group comes back, the grid is skipped: that group id goes to the
 * activity and it switches straight to fragment 6. Otherwise tapping a grid item does the same,
 * with fast-jump set false.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridVoiceAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.PassModel;
import com.mireto.teacher.entity.VoiceGroup;

import java.util.ArrayList;
import java.util.List;

public class VoiceGroupFragment extends Fragment {
    private View view;
    private Context mContext;
    private TeachActivity act;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_title;
    private RecyclerView rv_main;

    private GridVoiceAdapter adapter;
    /**
     * Single list owned by this fragment and handed to the adapter; it is cleared and refilled on
     * each parsed load and emptied by showLoadFailed.
     */
    private List<CheckEntity> datas = new ArrayList<>();

    /**
     * Copied from the activity just before each fetch and concatenated into the query string as it
     * is.
     */
    private String attrId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be a TeachActivity; any other host throws
        // ClassCastException here.
        act = (TeachActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again through a show/hide transaction, so an attribute
        // id changed while hidden is picked up before refetching.
        if(!hidden){
            attrId = act.getAttrId();
            initDatas();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeping the inflated view means initView, and with it the first fetch and the click
        // wiring, runs only once per fragment instance.
        if(view == null){
            view = inflater.inflate(R.layout.edu_f_voice_group, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_scan_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        rv_main = (RecyclerView) view.findViewById(R.id.edu_f_voice_list);


        // The adapter keeps the datas reference, and later updates pass the same list back through
        // setDatas.
        adapter = new GridVoiceAdapter(mContext, datas);

        initGridView(rv_main);

        rv_main.setAdapter(adapter);
        attrId = act.getAttrId();
        initDatas();
        setClick();
    }

    private void initDatas() {
        // With no network only a toast appears; the grid keeps whatever it showed before.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.api-host.example/api/voice/group/list?attrId=" + attrId + "&pageNo=1&pageSize=-1";
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError reports an error for the body, the callback returns and leaves
                // the grid and datas untouched.
                boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                if(isError){
                    return;
                }
                try {
                    VoiceGroup voiceGroup = Convert.fromJson(json, VoiceGroup.class);
                    if(voiceGroup != null){
                        String name = voiceGroup.getAttrName();
                        // The attribute name is the title only when the fragment jumps away or the
                        // list is null; showing the grid replaces it below.
                        tv_title.setText(name);
                        // If getGroups() is null this throws, and the catch below empties the
                        // grid and shows a message.
                        List<PassModel> list = voiceGroup.getGroups().getList();
                        // A null list leaves both datas and the grid as they were.
                        if(list != null){
                            datas.clear();
                            for (PassModel model : list){
                                datas.add(new CheckEntity(model.getId(), model.getTitle(), model.getContent()));
                            }
                            // For example, one PassModel gives datas.size() == 1, so its id goes
                            // to the activity with fast-jump true and fragment 6 opens instead of
                            // the grid; zero groups, or two or more, take the else branch, and an
                            // empty list simply clears the grid.
                            if(!datas.isEmpty() && datas.size() == 1){
                                act.setGroupId(datas.get(0).getId());
                                act.setFastJump(true);
                                act.switchFragment(6);
                            } else {
                                tv_title.setText("语音测评");
                                adapter.setDatas(datas);
                            }
                        }
                    } else {
                        // A body that does not parse gives null and is handled like the catch.
                        showLoadFailed();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // Any exception during parsing or mapping, including a null groups object,
                    // ends here and clears the grid.
                    showLoadFailed();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Transport failures only show a toast; datas and the grid keep their previous
                // contents.
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    /**
     * Clears the shared list and pushes it to the adapter before the toast, so groups from an
     * earlier load disappear when a later load cannot be read.
     */
    private void showLoadFailed() {
        datas.clear();
        adapter.setDatas(datas);
        ToastUtil.showShortToast("请求失败");
    }

    private void initGridView(RecyclerView gridView) {
        // Before attach the context is null, so no layout manager is set and the RecyclerView
        // cannot lay out items.
        if (mContext == null) {
            return;
        }
        gridView.setHasFixedSize(true);
        gridView.setNestedScrollingEnabled(false);
        // All three branches use three columns, so as written neither orientation nor the tablet
        // check changes the grid.
        if (ScreenUtil.isPortrait(mContext)) {
            if (ScreenUtil.isPadOnly(mContext)) {
                if (gridView != null) {
                    gridView.setLayoutManager(new GridLayoutManager(mContext, 3));
                }
            } else {
                if (gridView != null) {
                    gridView.setLayoutManager(new GridLayoutManager(mContext, 3));
                }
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
            public void onClick(View v) {
                // Back switches the activity to fragment 1 instead of finishing it.
                act.switchFragment(1);
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // Only CheckEntity payloads from the adapter trigger navigation; anything else is
                // ignored.
                if(object instanceof CheckEntity){
                    CheckEntity entity = (CheckEntity) object;
                    act.setGroupId(entity.getId());
                    // Fast-jump is false on this path, while the automatic single-group path sets
                    // it true.
                    act.setFastJump(false);
                    act.switchFragment(6);
                }
            }
        });
    }
}
