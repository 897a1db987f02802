/*
 * Builds a teaching screen with two grids: a draggable "my apps" grid backed by datas and a full
 * app list with check marks backed by data2. initData sends two independent GET requests, one for
 * the saved id order and one for the study tree. When both pieces are present, dealConfiguTree
 * rebuilds both lists through addData and hands them to the adapters. The header's right text
 * toggles edit mode through setMode, and leaving edit mode calls setConfig, which posts the
 * dragged order and broadcasts the ids on EventBus. In edit mode, adapter callbacks add or remove
 * apps and keep the check flags in data2 matched to datas by book id.
 */
package com.mireto.teacher.fragment.teach;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huxq17.handygridview.HandyGridView;
import com.huxq17.handygridview.listener.OnItemCapturedListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.parent.adapter.AllGridAdapter;
import com.mireto.parent.entity.StudyConfigEvent;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridViewAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.PersonalConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DragGridFragment extends Fragment {

    private View view;
    private HandyGridView mGridView;
    private Context mContext;
    /**
     * The host activity cast in onAttach; it serves as the adapter context and permission host,
     * and its finish is called from the back button.
     */
    private TeachActivity act;
    private GridViewAdapter adapter;

    private AllGridAdapter adapter2;

    private SmartRefreshLayout refresh;

    private CustomGridView gridview;

    private ImageView imv_back;

    private TextView tv_right, tv_drag;

    /**
     * Set by the tree response and read by the config response, so the lists can be rebuilt once
     * both have arrived in either order.
     */
    private List<StudyTreeEntity> treeList;//学习中心配置树

    /**
     * Apps in the drag grid, in display order. removeItem and onItemReleased replace this
     * reference, so each change is followed by adapter.setData(datas).
     */
    private List<StudyTagEntity> datas = new ArrayList<>();
    /**
     * Every tree entry with a flag telling whether it is also in datas; entries are matched to
     * datas by book id, not by object identity.
     */
    private List<StudyTagEntity> data2 = new ArrayList<>();

    /**
     * Saved book id order from the config list. It stays empty until a value containing a comma
     * arrives, and while empty dealConfiguTree falls back to the first 15 tree entries.
     */
    private List<String> attIds = new ArrayList<>();

    /**
     * Role read from preferences; initData uses it to choose the tree URL.
     */
    private String auth;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        act = (TeachActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a re-created view reuses the same grids and lists
        // instead of reloading them.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_drag_grid, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = view.findViewById(R.id.edu_f_drag_header);
        imv_back = ll_header.findViewById(R.id.edu_v_headview_back);
        TextView tv_title = ll_header.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("全部应用");
        tv_right = ll_header.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("编辑");
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        // Must be read before initData runs at the end of initView, because the tree URL depends
        // on it.
        auth = SharedPreferencesUtil.getString(mContext, "ROLE");
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);
        tv_drag = view.findViewById(R.id.edu_f_tv_drag);
        mGridView = view.findViewById(R.id.grid_tips);
        adapter = new GridViewAdapter(act, datas);
        mGridView.setAdapter(adapter);

        gridview = (CustomGridView) view.findViewById(R.id.edu_f_public_gridview);
        adapter2 = new AllGridAdapter(mContext, data2);
        gridview.setAdapter(adapter2);

        // Starts in NONE so taps open apps and the adapters hide their edit controls; setMode
        // needs tv_right and tv_drag, which are assigned above.
        setMode(HandyGridView.MODE.NONE);
        mGridView.setAutoOptimize(false);
        //设置拖动超过边界后的滚动速度
        mGridView.setScrollSpeed(750);

        setClick();

        // The request is made only when write storage is not granted; the result is not handled
        // here, and initData runs either way.
        int permission = ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    act,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }

        // Runs last, after adapters and listeners exist, because its callbacks write into the
        // adapters.
        initData();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving TOUCH or any other non-NONE mode both return to NONE and save, so the
                // order is sent every time editing ends.
                HandyGridView.MODE curMode = mGridView.getMode();
                if (curMode == HandyGridView.MODE.NONE) {
                    setMode(HandyGridView.MODE.TOUCH);
                } else if (curMode == HandyGridView.MODE.TOUCH) {
                    setMode(HandyGridView.MODE.NONE);
                    setConfig();
                } else {
                    setMode(HandyGridView.MODE.NONE);
                    setConfig();
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in TOUCH or NONE leaves the press to the grid; only in a
                // remaining mode does a long press switch to TOUCH and consume the event.
                if (mGridView.isTouchMode() || mGridView.isNoneMode()) {
                    return false;
                } else {
                    setMode(HandyGridView.MODE.TOUCH);
                    return true;
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HandyGridView.MODE curMode = mGridView.getMode();
                // Apps open only in NONE mode, so taps during editing reach the edit controls.
                // position indexes datas, which lines up with the adapter only while both hold the
                // same order.
                if (curMode == HandyGridView.MODE.NONE) {
                    StudyTagEntity entity = datas.get(position);
                    String bookId = entity.getBookId();
                    String alias = entity.getAlias();
                    String title = entity.getSubjectName();
                    Intent intent = new Intent(mContext, TeachActivity.class);
                    SpaceUtil.setExtra(bookId, title, alias, intent);
                    mContext.startActivity(intent);
                }
            }
        });
        mGridView.setOnItemCapturedListener(new OnItemCapturedListener() {

            @Override
            public void onItemCaptured(View v, int position) {
                // Enlarges the dragged cell to 1.2 times its size; onItemReleased restores 1.0.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
            }

            @Override
            public void onItemReleased(View v, int position) {

                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                // The adapter moved only its own copy: take its order, so later adds and removes keep the drag.
                datas = new ArrayList<>(adapter.getmDatas());
            }

        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                HandyGridView.MODE curMode = mGridView.getMode();
                // Works like the drag grid but indexes data2. It is also blocked while the drag
                // grid is in edit mode, because the check reads mGridView's mode.
                if (curMode == HandyGridView.MODE.NONE) {
                    StudyTagEntity entity = data2.get(position);
                    String bookId = entity.getBookId();
                    String alias = entity.getAlias();
                    String title = entity.getSubjectName();
                    Intent intent = new Intent(mContext, TeachActivity.class);
                    SpaceUtil.setExtra(bookId, title, alias, intent);
                    mContext.startActivity(intent);
                }
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof StudyTagEntity) {
                    StudyTagEntity tagEntity = (StudyTagEntity) data;
                    // Keeps at least one app: with a single app, the tap only shows a toast. After
                    // a removal, every data2 entry with the same book id is unchecked so the full
                    // list stops marking it.
                    if (datas.size() > 1) {
                        removeItem(tagEntity);
                        adapter.setData(datas);
                        for (StudyTagEntity child : data2) {
                            if (TextUtils.equals(child.getBookId(), tagEntity.getBookId())) {
                                child.setCheck(false);
                            }
                        }
                        adapter2.setDatas(data2);
                    } else {
                        ToastUtil.showShortToast("注意！至少保留一个我的应用");
                    }
                }
            }
        });
        adapter2.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof StudyTagEntity) {
                    StudyTagEntity tagEntity = (StudyTagEntity) data;
                    // Caps my apps at 15. With 14 apps, tapping an unchecked entry adds it and
                    // makes 15. At 15, tapping another unchecked entry changes nothing, and a
                    // checked one is removed, leaving 14. Above 15, which a saved config can
                    // produce, neither branch runs and datas is left alone.
                    if (datas.size() < 15) {
                        if (!tagEntity.isCheck()) {
                            // Flips the flag and then adds the same object, so the data2 entry and
                            // the datas entry share their state.
                            tagEntity.setCheck(!tagEntity.isCheck());
                            datas.add(tagEntity);
                        } else {
                            if (datas.size() > 1) {
                                tagEntity.setCheck(!tagEntity.isCheck());
                                removeItem(tagEntity);
                            } else {
                                ToastUtil.showShortToast("注意！至少保留一个我的应用");
                            }
                        }
                        adapter.setData(datas);
                    } else if (datas.size() == 15) {//如果我的已经是15个，再点击将会被移除
                        if (tagEntity.isCheck()) {//当前点击item的为已选中的，移除
                            if (datas.size() > 1) {
                                tagEntity.setCheck(false);
                                removeItem(tagEntity);
                                adapter.setData(datas);
                            } else {
                                ToastUtil.showShortToast("注意！至少保留一个我的应用");
                            }
                        }
                    }

                    // Copies the tapped entry's flag to every data2 entry with the same book id,
                    // so duplicate ids in the full list stay in step.
                    for (StudyTagEntity child : data2) {
                        if (TextUtils.equals(child.getBookId(), tagEntity.getBookId())) {
                            child.setCheck(tagEntity.isCheck());
                        }
                    }
                    adapter2.setDatas(data2);
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Sends both requests again; finishRefresh(1000) closes the indicator after one
                // second, whether or not the responses have arrived.
                initData();
                refreshlayout.finishRefresh(1000);
            }
        });
    }

    //移除item
    private void removeItem(StudyTagEntity tagEntity) {
        // Drops every entry with the matching book id, not just the first, and compares ids
        // because datas may hold different objects than data2. A new list is assigned instead of
        // editing in place, so callers must pass datas back to the adapter.
        List<StudyTagEntity> newList = new ArrayList<>();
        for (StudyTagEntity child : datas) {
            if (!TextUtils.equals(child.getBookId(), tagEntity.getBookId())) {
                newList.add(child);
            }
        }
        datas = newList;
    }

    /**
     * 配置我的应用中当前展示的树型项
     * 调保存的接口
     * 成功后，发送配置变更事件
     */
    private void setConfig() {
        // This local list shadows the field, so the ids loaded in initData stay unchanged. The
        // order comes from the adapter's data, which reflects dragging.
        List<String> attIds = new ArrayList<>();
        List<StudyTagEntity> mDatas = adapter.getmDatas();
        for (StudyTagEntity tagEntity : mDatas) {
            attIds.add(tagEntity.getBookId());
        }

        String idjson = "";
        // Puts a comma after each id: ids A and B give "A,B,". With no ids the string stays empty
        // and the method returns without a request.
        for (String id : attIds) {
            idjson = idjson + id + ",";
        }
        if (!TextUtils.isEmpty(idjson) && idjson.contains(",")) {
            idjson = idjson.substring(0, idjson.length());
        }

        if (TextUtils.isEmpty(idjson)) {
            return;
        }

        // Without a network, only a toast is shown and nothing is saved.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String urlc = "https://www.edu-portal.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        params.put("enName", "attrTree");
        params.put("value", idjson);
        // A final copy so the anonymous callback can read the joined ids.
        final String finalIdjson = idjson;
        OkGo.<String>post(urlc)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 sends the event. String.split drops trailing empty
                        // strings, so "A,B," gives ["A","B"], and a single id "A," still contains
                        // a comma and gives ["A"].
                        if (result != null && result.getStatus() == 200) {
                            if (!TextUtils.isEmpty(finalIdjson) && finalIdjson.contains(",")) {
                                String[] ids = finalIdjson.split(",");
                                EventBus.getDefault().post(new StudyConfigEvent(ids));
                            }
                        }
                    }
                });

    }


    private void setMode(HandyGridView.MODE mode) {
        mGridView.setMode(mode);
        if (mode == HandyGridView.MODE.NONE) {
            tv_right.setText("编辑");
            adapter.setEdit(false);
            adapter2.setEdit(false);
            tv_drag.setText("我的应用");
        } else {
            tv_right.setText("完成");
            adapter.setEdit(true);
            adapter2.setEdit(true);
            tv_drag.setText("我的应用(按住拖动调整排序)");
        }
    }

    /**
     * 获取学习中心树型 和配置的列表
     */
    public void initData() {

        // Without a network, neither request starts and both lists keep their current content.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url3 = "https://www.edu-portal.example/api/personal/config/list";
        OkGo.<String>get(url3)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        // Of the config entries, only the one named attrTree is used.
                        List<PersonalConfig> data = Convert.jsonToList(json, PersonalConfig[].class);
                        if (data == null || data.isEmpty()) {
                            return;
                        } else {
                            for (PersonalConfig config : data) {
                                String enName = config.getEnName();
                                if (TextUtils.equals(enName, "attrTree")) {
                                    String jsonStr = config.getValue();
                                    // A value without a comma leaves attIds unchanged. If the tree
                                    // has already loaded, the lists are rebuilt now; otherwise the
                                    // tree callback uses these ids when it arrives.
                                    if (jsonStr != null && jsonStr.contains(",")) {
                                        String[] Ids = jsonStr.split(",");
                                        attIds = Arrays.asList(Ids);
                                        if (treeList != null && !treeList.isEmpty()) {
                                            dealConfiguTree(treeList);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

        String url = "";
        // Students get the default class id from preferences appended to the URL, and teachers do
        // not; for any other role the URL stays empty.
        if (TextUtils.equals(auth, "ROLE_STUDENT")) {
            url = "https://www.edu-portal.example/api/attr/tree/list?platform=android&code=3&classid="
                    + SharedPreferencesUtil.getString(mContext, "DefaultClass");
        } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            url = "https://www.edu-portal.example/api/attr/tree/list?platform=android&code=3";
        }
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            return;
                        }
                        // Stored so a later config response can rebuild from it. dealConfiguTree
                        // uses whatever attIds holds now, so a config response that arrives later
                        // triggers a second rebuild.
                        treeList = Convert.jsonToList(json, StudyTreeEntity[].class);
                        if (treeList == null || treeList.isEmpty()) {
                            return;
                        } else {
                            dealConfiguTree(treeList);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    //处理配置树的presentation
    private void dealConfiguTree(List<StudyTreeEntity> treeList) {
        // Both lists are cleared and refilled on every call, so repeated refreshes do not add
        // duplicates.
        datas.clear();
        data2.clear();
        if (attIds != null && attIds.size() > 0) {
            // The outer loop runs over ids, so my apps follow the saved order. Ids missing from
            // the tree are skipped, and a repeated id adds the app twice.
            for (String id : attIds) {
                for (StudyTreeEntity tree : treeList) {
                    if (TextUtils.equals(id, tree.getId())) {
                        addData(tree, 0);//我的应用
                    }
                }
            }
            // The full list keeps tree order, and an entry is checked exactly when its id is among
            // the saved ids.
            for (StudyTreeEntity tree : treeList) {
                if (!attIds.contains(tree.getId())) {
                    addData(tree, 1);//全部应用
                } else {
                    addData(tree, 2);//全部应用，已选中
                }
            }

        } else {
            // Default when no order is saved: with 20 tree entries, the first 15 go into datas and
            // are checked in data2, and the remaining 5 are unchecked.
            int i = 0;
            for (StudyTreeEntity tree : treeList) {
                if (i < 15) {
                    addData(tree, 0);//我的应用即默认进入前15个
                    addData(tree, 2);//全部应用，前15个选中
                } else {
                    addData(tree, 1);//全部应用
                }
                i++;
            }
        }
        // Both adapters get the rebuilt lists only after they are complete.
        adapter.setData(datas);
        adapter2.setDatas(data2);
    }

    //配置项
    private void addData(StudyTreeEntity tree, int flag) {
        String bookId = tree.getId();
        String subjectName = tree.getName();
        String alias = tree.getAlias();
        // One tree name is swapped for a different display label, in both lists.
        if (TextUtils.equals(subjectName, "知识点")) {
            subjectName = "黄冈微课";
        }
        // The image URL stays empty when the tree entry has no resource.
        String imageUrl = "";
        if (tree.getResource() != null) {
            imageUrl = tree.getResource().getFullPath();
        }
        // Flag 0 adds to datas through the constructor without a check flag, flags 1 and 2 add to
        // data2 unchecked or checked, and any other flag adds nothing.
        if (flag == 0) {//我的应用
            datas.add(new StudyTagEntity(subjectName, alias, bookId, imageUrl));
        } else if (flag == 1) {//所有的，全部不选中
            data2.add(new StudyTagEntity(subjectName, alias, bookId, imageUrl, false));
        } else if (flag == 2) {//所有项中，选中的
            data2.add(new StudyTagEntity(subjectName, alias, bookId, imageUrl, true));
        }
    }

}
