/*
 * Shows the grade and class tree for the school the host SchoolExActivity currently targets, and
 * lets the user tick classes. initView wires the header, refresh layout and tree adapter, and
 * takes the school id from the activity target or the stored "CompanyId" preference. It then calls
 * initDatas, which fetches that school's children over HTTP into datas. initWrapView clears every
 * tick and checkList before refresh rebuilds the tree on the UI thread. The right header button
 * posts the ticked classes as an SCManageEvent through EventBus, then leaves through finish or
 * switchFragment(1), depending on isFromOut.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.base.BaseRecyclerAdapter;
import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.city.NJCountyParent;
import com.mireto.common.city.NJProvinceParent;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 列表明细
 */

public class ScNJClassFragment extends Fragment {
    /**
     * The inflated layout is kept across onCreateView calls, so views and listeners are built once
     * per fragment instance.
     */
    private View view;

    private TreeRecyclerAdapter adapter;
    /**
     * Holds the grade groups from the last successful load; initDatas, initWrapView and refresh
     * all share it.
     */
    private List<TestNjClass> datas = new ArrayList<>();
    /**
     * Holds the child entities ticked since the last initWrapView; they are the same objects that
     * sit inside datas.
     */
    private List<TestNjChild> checkList = new ArrayList<>();
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_teach;

    private SchoolExActivity act;
    private Context mContext;

    /**
     * Read from the activity's intent in initView. When true, back and confirm close the whole
     * activity instead of switching to fragment 1.
     */
    private boolean isFromOut;

    /**
     * Id of the school whose classes are in datas; each time the fragment is shown, it is compared
     * with the activity target to decide whether to reload.
     */
    private String schoolId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SchoolExActivity; any other activity makes this cast throw
        // ClassCastException.
        act = (SchoolExActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when show/hide reveals the fragment. Example: the target changes from A to B while
        // online, so schoolId becomes B and initDatas reloads. If offline, datas is cleared and an
        // empty tree shown, initDatas only toasts, and schoolId stays A so a later pull-to-refresh
        // picks up B. With the same id, only the ticks are reset.
        if (!hidden){
            if (act.getTarget() != null){
                if (!TextUtils.equals(act.getTarget().getId(),schoolId)){
                    if (ConnectUtil.isNetworkConnected(mContext)){
                        schoolId = act.getTarget().getId();
                    }else {
                        datas.clear();
                        initWrapView();
                    }
                    initDatas();
                }else {
                    initWrapView();
                }
            }else {
                initWrapView();
            }

        }
    }

    /**
     * Resets the selection before redisplay: clears every child's check flag, hides the confirm
     * button and empties checkList, then rebuilds the tree from datas.
     */
    private void initWrapView(){
        for (TestNjClass area : datas){
            // getClasslist must return a non-null list for every group, or this loop throws.
            for (TestNjChild child : area.getClasslist()){
                child.setCheck(false);
            }
        }
        // Stays hidden until a class row is tapped; the item click listener shows it again.
        tv_right.setVisibility(View.INVISIBLE);
        checkList.clear();
        refresh(datas);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_sc_nj_class,container,false);
            initView();
        }
        return view;
    }

    private void initView(){
        ll_headview = view.findViewById(R.id.edu_f_school_search_header);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("年级班级");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("确定");
        tv_right.setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);
        rv_teach = view.findViewById(R.id.edu_f_teach_list);
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
        // Tree mode for the adapter; groups still start collapsed because refresh clears every
        // group's expand flag.
        adapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);
        rv_teach.setItemAnimator(new DefaultItemAnimator());
        rv_teach.setAdapter(adapter);

        isFromOut = act.getDataIntent().getBooleanExtra("isFromOut",false);
        // When no target has been picked yet, the school stored under "CompanyId" in preferences
        // is used.
        if (act.getTarget() != null){
            schoolId = act.getTarget().getId();
        }else {
            schoolId = SharedPreferencesUtil.getString(mContext,"CompanyId");
        }

        initDatas();
        // Must follow adapter creation, since setClick registers the item listener on that
        // adapter.
        setClick();

    }

    private void initDatas(){
        // Offline, the request is skipped with only a toast, and datas keeps whatever it held.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.eduapp.example/api/teacher/getOfficeChildren?officeId=" + schoolId;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext,json,false);
                        // When checkError reports an error, datas and the shown tree stay
                        // unchanged.
                        if (error){
                            return;
                        }
                        List<TestNjClass> treeList = Convert.jsonToList(json,TestNjClass[].class);
                        datas.clear();
                        // A null or empty parse leaves datas empty, which still goes through
                        // initWrapView and shows an empty tree.
                        if (treeList != null && !treeList.isEmpty()){
                            datas.addAll(treeList);
                        }
                        initWrapView();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failures go to EduCallback's own handling; the current list is kept.
                        super.onError(response);
                    }
                });
    }

    private void refresh(final List<TestNjClass> cityBeen){
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so both the network callback and UI events can call this.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemHelperFactory.createTreeItemList(cityBeen, NJProvinceParent.class,null);
                // createItems turns the grade groups into tree items; each TreeItemGroup among
                // them is collapsed before the adapter's whole item list is replaced.
                List<TreeItem> items = ItemHelperFactory.createItems(cityBeen,null);
                for (TreeItem item : items){
                    if (item instanceof TreeItemGroup){
                        ((TreeItemGroup) item).setExpand(false);
                    }
                }
                adapter.getItemManager().replaceAllItem(items);
            }
        });
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromOut){
                    act.finish();
                }else {
                    act.switchFragment(1);
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing ticked, no event is posted, but the screen still closes or switches
                // back; the event is built with an empty string and the ticked list.
                if (!checkList.isEmpty()){
                    SCManageEvent event = new SCManageEvent("",checkList);
                    EventBus.getDefault().post(event);
                }
                if (isFromOut){
                    act.finish();
                }else {
                    act.switchFragment(1);
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A school picked while offline is loaded now, not the one loaded before.
                if (act.getTarget() != null && ConnectUtil.isNetworkConnected(mContext)){
                    schoolId = act.getTarget().getId();
                }
                initDatas();
                // finishRefresh(1000) ends the spinner after a fixed delay, whether or not the
                // request has returned.
                refreshlayout.finishRefresh(1000);
            }
        });
        adapter.getItemManager().getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull ViewHolder viewHolder, int i) {
                // Position i indexes the adapter's current flattened item list, which matches the
                // tapped row.
                List<TreeItem> asList = adapter.getItemManager().getAdapter().getDatas();
                TreeItem itemBean1 = asList.get(i);
                // Only NJCountyParent rows toggle a tick; this listener ignores other rows.
                if (itemBean1 instanceof NJCountyParent){
                    NJCountyParent parent = (NJCountyParent) itemBean1;
                    TestNjChild entity = parent.getData();
                    // Example: the first tap flips false to true and appends the entity to
                    // checkList; a second tap flips it back and removes it.
                    entity.setCheck(!entity.isCheck());
                    if (entity.isCheck()){
                        checkList.add(entity);
                    }else {
                        if (!checkList.isEmpty()){
                            if (checkList.contains(entity)){
                                checkList.remove(entity);
                            }
                        }
                    }
                    // The full redraw shows the new tick state, and the confirm button appears
                    // after any toggle, even one that leaves checkList empty.
                    adapter.notifyDataSetChanged();
                    tv_right.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Called by the host for the back key; it follows the same exit rule as the back icon.
     */
    public void onKeyDown(){
        if (isFromOut){
            act.finish();
        }else {
            act.switchFragment(1);
        }
    }

}
