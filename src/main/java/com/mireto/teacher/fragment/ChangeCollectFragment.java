/*
 * Shows the teacher's favorited textbooks grouped by subject in an expandable list, lets each one
 * be deleted after a confirmation popup, and shows the stored default textbook name. Loading runs
 * once when the view is first built and again whenever a CollectBookEvent is posted. Both paths
 * fetch the grouped favorites and hand the result to DealSuccess, which fills the shared datas
 * list and switches between the list container and a placeholder. A confirmed delete removes the
 * matching item from datas locally instead of reloading. The fragment must be hosted by
 * MeCommonActivity, which it asks to close or to switch screens.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.student.adapter.ChangeCollectExpandListAdapter;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CollectBookEvent;
import com.mireto.teacher.entity.FavoriteFullModel;
import com.mireto.teacher.entity.FavoriteModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeCollectFragment extends Fragment {
    private Context mContext;
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;
    private LinearLayout tv_place;
    private LinearLayout ll_container;
    private TextView tv_default;
    private ExpandableListView lv_favor;
    private NormalPopuwindow pop;

    private ChangeCollectExpandListAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; DealSuccess replaces its contents and
     * deleteMaterial edits the nested favorites in place, and each then calls adapter.setDatas so
     * the list redraws.
     */
    private List<FavoriteFullModel> datas = new ArrayList<>();
    private MeCommonActivity act;
    /**
     * Default class id last seen by this fragment, read from preferences in initView and compared
     * in onHiddenChanged to notice a change made while the fragment was hidden.
     */
    private String ClassId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // act is later used for finish, switchFragment and the popup.
        this.act = (MeCommonActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across createView calls, so initView, and with it the EventBus
        // registration and the first load, runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_change_collect, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again; if the stored default class differs from the
        // cached one, the shown default textbook name is cleared and the new id is cached.
        if (!hidden) {
            String id = SharedPreferencesUtil.getString(mContext, "DefaultClass");
            if (!TextUtils.equals(ClassId, id)) {
                tv_default.setText("");
                ClassId = id;
            }
        }
    }

    /**
     * Delivered on the main thread, so getMaterial and the later view updates run on the UI
     * thread; any posted CollectBookEvent triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CollectBookEvent event) {
        getMaterial();
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_change_book_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("我的教材");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("添加教材");
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_place = view.findViewById(R.id.edu_f_teach_placeholder);
        ll_container = view.findViewById(R.id.edu_f_change_book_container);
        tv_default = view.findViewById(R.id.edu_f_change_book_default);
        lv_favor = view.findViewById(R.id.edu_f_change_collect_listview);
        // The adapter receives the default-name label as well as the data list, so it can write to
        // that label itself.
        adapter = new ChangeCollectExpandListAdapter(mContext, datas, tv_default);
        lv_favor.setAdapter(adapter);
        // Removes the expand arrow; groups are expanded by DealSuccess and group taps are consumed
        // in setClick, so they stay open.
        lv_favor.setGroupIndicator(null);

        //查询默认
        ClassId = SharedPreferencesUtil.getString(mContext, "DefaultClass");
        // Shows the cached default textbook name at once, before any network data arrives.
        String DefaultMaterialName = SharedPreferencesUtil.getString(mContext, "DefaultMaterialName");
        tv_default.setText(DefaultMaterialName);

        //初始化pop
        pop = new NormalPopuwindow(act);
        //注册event
        EventBus.getDefault().register(this);

        // First load; later loads come only from CollectBookEvent, since onHiddenChanged does not
        // refetch.
        getMaterial();
        setClick();
    }

    private void getMaterial() {
        // When offline it shows a toast and sends nothing, leaving the current list as it is.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // With no stored user id there is nothing to query, so it returns without any message.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String url = "https://www.edu-service.example/api/teacher/getFavoritesGroupbySubject?teacherId=" + userId + "&type=1";
        // Caching is disabled so each call goes to the server; the type parameter is sent as a
        // fixed value.
        OkGo.<PageModel<List<FavoriteFullModel>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<FavoriteFullModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<FavoriteFullModel>>> response) {
                DealSuccess(response);
            }

            @Override
            public void onError(Response<PageModel<List<FavoriteFullModel>>> response) {
                super.onError(response);
                // Only a generic failure toast is shown; the list keeps whatever it displayed
                // before.
                BetterToastUtil.showToast(mContext, "请求失败");
            }
        });

    }

    private void DealSuccess(Response<PageModel<List<FavoriteFullModel>>> response) {
        // On an error reported by checkError the method stops before touching datas or any view.
        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
        if (error) {
            return;
        }

        List<FavoriteFullModel> data = response.body().getList();
        // A non-empty list replaces datas wholesale; an empty or missing list only swaps to the
        // placeholder and leaves datas and the adapter unchanged. Example: two subject groups
        // returned means datas holds exactly those two and the container is visible.
        if (data != null && data.size() > 0) {
            datas.clear();
            datas.addAll(data);
            adapter.setDatas(datas);
            ll_container.setVisibility(View.VISIBLE);
            tv_place.setVisibility(View.GONE);
        } else {
            ll_container.setVisibility(View.GONE);
            tv_place.setVisibility(View.VISIBLE);
        }

        //全部展开
        try {
            // Expands every group of the adapter; any exception from expandGroup is only
            // printed.
            int groupCount = lv_favor.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                lv_favor.expandGroup(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClick() {
        // Back closes the whole host activity rather than returning to another fragment.
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's add-textbook button asks the host activity to switch to its
                // fragment 11.
                act.switchFragment(11);
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // The adapter reports a delete tap by passing the tapped FavoriteModel; other
                // object types are ignored. The same popup instance is reused, so each tap
                // replaces its right-button callback with one bound to the latest item.
                if (object instanceof FavoriteModel) {
                    final FavoriteModel model = (FavoriteModel) object;
                    pop.setTitle("确定删除?");
                    pop.showAtLocation(view);
                    pop.setRightCallback(new PopCallBack() {
                        @Override
                        public void onSuccess() {
                            deleteMaterial(model);
                        }
                    });
                }
            }
        });
        lv_favor.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the tap, so groups stay expanded as DealSuccess left
                // them.
                return true;
            }
        });
        lv_favor.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Child taps are consumed too, so tapping a textbook row does nothing here;
                // deletion goes only through the adapter callback.
                return true;
            }
        });
    }

    /**
     * 删除收藏
     */
    private void deleteMaterial(final FavoriteModel model) {
        // When offline nothing is sent and the confirmation popup stays open.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // One request deletes the single item passed in, identified by its id.
        String url = "https://www.edu-service.example/api/teacher/deleteFavorites?ids=" + model.getId();
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }

                CommonResult result = Convert.fromJson(json, CommonResult.class);
                // The body must parse and report status 200; otherwise it returns with the popup
                // still open and datas unchanged.
                if (result == null || result.getStatus() != 200) {
                    return;
                }

                //刷新数据
                for (FavoriteFullModel favoriteFullModel : datas) {
                    List<FavoriteModel> modelList = favoriteFullModel.getFavorites();
                    // Removal goes through the iterator so the list can be edited while it is
                    // walked; every group is scanned, and a group left with no favorites stays in
                    // datas.
                    for (Iterator<FavoriteModel> it = modelList.iterator(); it.hasNext(); ) {
                        FavoriteModel userObj = it.next();
                        if (userObj.getId() == model.getId()) {
                            it.remove();
                        }
                    }
                }
                // Redraws from the edited list and closes the popup only after the server
                // confirmed the delete.
                adapter.setDatas(datas);
                pop.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus stops holding this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
