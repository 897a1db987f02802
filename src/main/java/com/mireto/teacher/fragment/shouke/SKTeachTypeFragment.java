/*
 * Shows the resources of one lesson in a textbook inside the teaching screen and mirrors each user
 * action to the PC side as a class command. The lesson and book ids come from the host
 * ShoukeActivity. Two GET requests run on the same endpoint. initAllDatas fills allDatas with the
 * book's lessons, which the arrow buttons use to step between lessons. initDatas fetches the
 * current lesson for the chosen resource scope, and initTitle, appendGroup and refresh turn the
 * result into an expandable tree list. The tagId and scope fields are shared by the requests, the
 * tab and arrow handlers and sendToPC, so each handler updates them before it requests data or
 * sends a command.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.student.entity.SkChildResource;
import com.mireto.student.entity.SkResource;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.BookGroup;
import com.mireto.teacher.entity.PhotoModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本第二级展示页面
 */
public class SKTeachTypeFragment extends Fragment {

    /**
     * Inflated once and kept, so a later onCreateView call returns the same view without running
     * initView again.
     */
    private View view;
    /**
     * Set in onAttach by a cast, so this fragment can only be hosted by a ShoukeActivity; any
     * other host throws ClassCastException.
     */
    private ShoukeActivity act;
    private Context mContext;
    private TextView tv_common;//课本
    private TextView tv_school;//学校的
    private TextView tv_mine;//自己的

    private ImageView imv_back;//返回图标
    private ImageView imv_left;//左箭头
    private ImageView imv_right;//右箭头
    private TextView tv_title;//第几课

    private TreeRecyclerAdapter treeRecyclerAdapter;//教材展示Adapter
    private LinearLayout tv_place;//占位图
    private LinearLayout ll_loading;//占位图控制
    private ImageView imv_load;//占位图背景图片

    private RecyclerView rv_teach;//教材列表
    /**
     * Lessons of the current book with level other than 0, in server order; filled asynchronously,
     * so it is empty until initAllDatas succeeds, and the arrow buttons do nothing before that.
     */
    private List<BookContent> allDatas = new ArrayList<>();//所有课程（作切换课程）
    /**
     * Book whose lesson list is in allDatas; refreshData compares against it to avoid reloading
     * the same book.
     */
    private String skbookId;//书本id
    /**
     * Lesson currently shown; it is sent in every command and used as the request key.
     */
    private String tagId;//当前课程的标签id
    private String tag = "shouke";
    /**
     * Resource scope sent with initDatas: 3 for the textbook tab, 2 for the school tab and 1 for
     * the mine tab; changeDefault resets it to 3.
     */
    private int scope = 3;//资源范围

    private SmartRefreshLayout refresh;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getActivity() is already non-null in onAttach, so act is usable when initView later
        // reads the book and tag ids.
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_sk_teach, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; load-more is switched off.
        refresh.setEnableLoadmore(false);

        imv_back = view.findViewById(R.id.edu_v_headview_right);
        imv_left = view.findViewById(R.id.edu_f_sk_imv_left);
        imv_right = view.findViewById(R.id.edu_f_sk_imv_right);
        tv_title = view.findViewById(R.id.edu_f_sk_teach_title);
        tv_place = view.findViewById(R.id.edu_f_teach_placeholder);
        ll_loading = view.findViewById(R.id.edu_f_teach_loading);
        imv_load = view.findViewById(R.id.edu_f_empty_loading);

        rv_teach = view.findViewById(R.id.edu_f_teach_list);
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
        // SHOW_EXPAND makes group items expandable in place; refresh collapses every group after
        // each reload.
        treeRecyclerAdapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);
        rv_teach.setItemAnimator(new DefaultItemAnimator());
        rv_teach.setAdapter(treeRecyclerAdapter);

        tv_common = view.findViewById(R.id.edu_f_sk_teach_material);
        tv_school = view.findViewById(R.id.edu_f_sk_teach_school);
        tv_mine = view.findViewById(R.id.edu_f_sk_teach_mine);

        // The ids are read from the activity here and again in refreshData, so the fragment
        // follows whatever lesson the activity holds at those two points.
        skbookId = act.getBookId();
        tagId = act.getTagId();

        // The loading placeholder must be shown before the requests start, because the callbacks
        // only ever hide it or swap it for the empty state.
        initPlaceHolder();
        initAllDatas(skbookId);
        initDatas(tagId);
        setClick();
    }

    /**
     * 请求所有ifGroup都为true的教材
     */
    private void initAllDatas(String bookId) {
        //检测主机是否已联网
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        //检测bookId的值是否有效
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        // The book id is passed as the tagId parameter with no resourceScope, so this call returns
        // the book's lesson entries rather than one lesson's resources.
        String url = "https://edu.example/api/teacher/getBookTagContent?tagId=" + bookId + "&ifGroup=true";
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);

        //发送请求获取教材
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {

                String json = response.body();

                // checkError is given the raw body and a fallback message; when it reports an
                // error, allDatas keeps its previous contents.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }

                List<BookContent> list = Convert.jsonToList(json, BookContent[].class);

                if (list == null || list.isEmpty()) {
                    return;
                }

                // Cleared only after a non-empty list arrives, so a failed or empty reply leaves
                // the old lesson list for the arrows.
                allDatas.clear();

                for (BookContent e : list) {
                    // Entries with level 0 are dropped; for example, levels [0, 1, 1] leave two
                    // lessons in allDatas.
                    if (e.getLevel() != 0) {
                        allDatas.add(e);
                    }
                }
            }
        });
    }

    /**
     * 请求网络，获取资源list
     */
    private void initDatas(String tagId) {

        //检测主机是否已联网
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        //检测tagId的值是否有效
        if (TextUtils.isEmpty(tagId)) {
            return;
        }

        // Same endpoint as initAllDatas, keyed by the lesson id and narrowed by the current scope
        // (3, 2 or 1).
        String url = "https://edu.example/api/teacher/getBookTagContent?tagId=" + tagId + "&ifGroup=true" + "&resourceScope=" + scope;
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        //发送请求获取trees
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {

                String json = response.body();

                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");

                // On a reported error the placeholder is hidden and the list shown again, so the
                // previous items stay visible instead of the loading image.
                if (error) {
                    tv_place.setVisibility(View.GONE);
                    rv_teach.setVisibility(View.VISIBLE);
                    return;
                }
                List<BookContent> list = Convert.jsonToList(json, BookContent[].class);

                // An empty reply is handled like an error: the old items stay and no title is
                // changed.
                if (list == null || list.isEmpty()) {
                    tv_place.setVisibility(View.GONE);
                    rv_teach.setVisibility(View.VISIBLE);
                    return;
                }

                // Only a non-empty list reaches initTitle, which relies on this because it reads
                // list.get(0).
                initTitle(list);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A transport failure also restores the previous list view so the loading image
                // does not stay on screen.
                tv_place.setVisibility(View.GONE);
                rv_teach.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Re-reads the lesson from the activity, which may have changed while this fragment was
        // not showing.
        tagId = act.getTagId();
        initPlaceHolder();
        String bookId = act.getBookId();
        // The lesson list is re-requested only when the activity gives a non-empty book id
        // different from the one loaded; otherwise the cached allDatas is kept.
        if (!TextUtils.isEmpty(bookId) && !TextUtils.equals(bookId, skbookId)) {
            skbookId = act.getBookId();
            initAllDatas(skbookId);
        }
        initDatas(tagId);
    }

    /**
     * 设置监听
     */
    private void setClick() {
        //返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fold command is sent before the activity dismisses this view, so it still
                // carries the current book and lesson ids.
                sendToPC("foldAll");
                act.setChangeBookDismiss();
            }
        });

        //下拉刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reloads the current lesson with the current scope, so the selected tab is kept
                // on refresh.
                initDatas(tagId);
                // Ends the pull animation after 1000 ms whatever the request's outcome.
                refreshlayout.finishRefresh(1000);
            }
        });

        //切换到上一课
        imv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //找到当前课
                int position = -1;
                // Linear scan for the current lesson; if an id appears twice, the last match wins.
                int i = 0;
                for (BookContent child : allDatas) {
                    if (TextUtils.equals(child.getId(), tagId)) position = i;
                    i++;
                }
                // When tagId is not in allDatas (for example, the list has not loaded yet) the
                // click is ignored with no message.
                if (position < 0) return;
                //判断上一课是否存在
                if (position - 1 >= 0) {
                    // tagId is updated before sendToPC, so the command carries the new lesson; for
                    // ids [a, b, c] with b shown, this moves to a.
                    tagId = allDatas.get(position - 1).getId();
                    changeDefault();
                    initDatas(tagId);
                    sendToPC("changeText");
                } else {
                    BetterToastUtil.showToast(mContext, "已经是第一课了");
                }
            }
        });

        //切换到下一课
        imv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //找到当前课
                int position = -1;
                int i = 0;
                for (BookContent child : allDatas) {
                    if (TextUtils.equals(child.getId(), tagId)) position = i;
                    i++;
                }
                if (position < 0) return;
                //判断下一课是否存在
                if (position + 1 <= allDatas.size() - 1) {
                    tagId = allDatas.get(position + 1).getId();
                    changeDefault();
                    initDatas(tagId);
                    sendToPC("changeText");
                } else {
                    BetterToastUtil.showToast(mContext, "已经是最后一课了");
                }
            }
        });

        //课本
        tv_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The textbook tab sends its command first, then resets to scope 3 through
                // changeDefault before reloading.
                sendToPC("textBookTab");
                changeDefault();
                initDatas(tagId);
            }
        });
        //学校
        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPC("schoolTab");
                // The scope must be set before initDatas, which reads it when it builds the URL.
                scope = 2;
                tv_mine.setBackground(null);
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                tv_school.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_backgroud));
                tv_school.setTextColor(Color.WHITE);
                tv_common.setBackground(null);
                tv_common.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                initDatas(tagId);
            }
        });

        //我的
        tv_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPC("mineTab");
                // Scope 1 selects the mine tab; as with the other tabs, exactly one tab gets the
                // filled background and white text.
                scope = 1;
                tv_common.setBackground(null);
                tv_common.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                tv_mine.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_backgroud));
                tv_mine.setTextColor(Color.WHITE);
                tv_school.setBackground(null);
                tv_school.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                initDatas(tagId);
            }
        });

    }

    //恢复默认
    private void changeDefault() {
        // Restores the textbook tab as selected; it is called on every lesson change, so a new
        // lesson always opens with scope 3.
        scope = 3;
        tv_common.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_backgroud));
        tv_common.setTextColor(Color.WHITE);
        tv_school.setBackground(null);
        tv_school.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        tv_mine.setBackground(null);
        tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
    }

    /**
     * 发送命令到Pc端
     *
     * @param instructions 执行的指令
     */
    private void sendToPC(String instructions) {
        // The command carries the current skbookId and tagId, so callers must update those fields
        // before calling this.
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "class", instructions, SpaceUtil.classRoomId,
                SpaceUtil.classId, skbookId, tagId);
        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
        // HTML escaping is disabled so characters such as '<' or '=' in the values are sent
        // literally rather than as unicode escapes.
        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
        SpaceUtil.pushMessage("/app/teaching/class/command", objStr);
    }

    private void initTitle(List<BookContent> list) {
        // The placeholder is hidden and the list shown first; the empty-resource branch below
        // turns the placeholder back on.
        tv_place.setVisibility(View.GONE);
        rv_teach.setVisibility(View.VISIBLE);
        // Only the first returned entry is used, for both the title and the resources.
        BookContent book = list.get(0);
        tv_title.setText(book.getName());

        // Must run before the resource check, because it merges group entries into the resources
        // and replaces a null list with an empty one.
        appendGroup(book);
        //无资源的标签
        if (book.getResources() == null || book.getResources().isEmpty()) {
            // The placeholder stays without the loading image to mark a lesson with no resources,
            // and the adapter items are cleared.
            tv_place.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.GONE);
            refresh(new ArrayList<SkResource>());
            return;
        }

        List<SkResource> resList = new ArrayList<>();
        for (EduResource res : book.getResources()) {
            // Resources whose original name contains this marker text are left out of the list.
            if (res.getOrigName().indexOf("动画视频") != -1) {
                continue;
            }

            SkResource child = new SkResource();
            child.setId(res.getId());
            child.setOrigName(res.getOrigName());
            child.setType(res.getType());
            child.setUrlList(res.getUrlList());
            // Each item and child records the lesson id, linking it to the lesson that was shown
            // when it was built.
            child.setTagId(book.getId());

            List<EduChildResource> childList = res.getChildResource();
            // Only resources that appendGroup built from non-image groups carry children; image
            // groups keep their photos in urlList instead.
            if (childList != null && !childList.isEmpty()) {
                List<SkChildResource> skList = new ArrayList<>();
                for (EduChildResource childRes : res.getChildResource()) {
                    SkChildResource child2 = new SkChildResource();
                    child2.setId(childRes.getId());
                    child2.setOrigName(childRes.getOrigName());
                    child2.setType(childRes.getType());
                    child2.setTagId(book.getId());

                    skList.add(child2);
                }
                child.setSkChildResource(skList);
            }
            resList.add(child);
        }
        refresh(resList);
    }

    private void refresh(final List<SkResource> cityBeen) {
        // The network callbacks may not run on the UI thread, so the adapter is only changed
        // inside runOnUiThread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemHelperFactory.createTreeItemList(cityBeen, SkCountyParent.class, null);
                List<TreeItem> items = ItemHelperFactory.createItems(cityBeen, null);
                for (TreeItem item : items) {
                    if (item instanceof TreeItemGroup) {
                        ((TreeItemGroup) item).setExpand(false);
                    }
                }
                // Replaces every item at once, so a reload never mixes items from two lessons or
                // scopes.
                treeRecyclerAdapter.getItemManager().replaceAllItem(items);
            }
        });
    }

    /**
     * Merges each non-empty group of the book into its resource list as a single resource named
     * after the group and writes the list back to the book, so initTitle sees one flat list.
     */
    private void appendGroup(BookContent book) {

        List<EduResource> resources = book.getResources();
        // A null resource list becomes empty, so a book with no groups still ends up with a
        // non-null list.
        if (resources == null) {
            resources = new ArrayList<>();
        }

        List<BookGroup> groups = book.getGroups();
        if (groups == null) {
            book.setResources(resources);
            return;
        }

        for (BookGroup group : groups) {

            List<EduResource> resList = group.getItems();
            // Groups with no items add nothing, so they never create an empty folder.
            if (resList == null || resList.isEmpty()) {
                continue;
            }

            // An image group turns into one "group" resource whose urlList holds a PhotoModel with
            // the id and full path of each image.
            if (TextUtils.equals(group.getGroupType(), "image")) {
                List<PhotoModel> urlList = new ArrayList<>();
                for (EduResource child : resList) {
                    urlList.add(new PhotoModel(child.getId(), child.getFullPath()));
                }
                EduResource resource = new EduResource();
                // The group resource takes the id of its first item; the empty check above keeps
                // get(0) valid.
                resource.setId(resList.get(0).getId());
                resource.setOrigName(group.getGroupName());
                resource.setUrlList(urlList);
                resource.setType("group");
                resources.add(resource);
                continue;
            }

            List<EduChildResource> childList = new ArrayList<>();
            EduResource resource = new EduResource();
            for (EduResource res : resList) {
                EduChildResource child = new EduChildResource();
                child.setId(res.getId());
                child.setFullPath(res.getFullPath());
                child.setBosDocId(res.getBosDocId());
                child.setExt(res.getExt());
                child.setGlVendorResource(res.getGlVendorResource());
                child.setVendorResource(res.getVendorResource());
                child.setVideoId(res.getVideoId());
                child.setOrigName(res.getOrigName());
                child.setType(res.getType());
                childList.add(child);
                // Set on every pass, so the last item decides the type; two video items give the
                // type "videogroup".
                resource.setType(res.getType() + "group");
            }

            resource.setId(resList.get(0).getId());
            resource.setOrigName(group.getGroupName());
            resource.setChildResource(childList);
            resources.add(resource);
        }
        // The merged list is written back even when it is the same object, which covers the case
        // where it was created above.
        book.setResources(resources);
    }

    public String getTagId() {
        return tagId;
    }

    /**
     * 初始化占位图
     */
    private void initPlaceHolder() {
        // Shows the loading image over an empty-looking screen; the request callbacks or initTitle
        // decide what replaces it.
        tv_place.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.VISIBLE);
        GlideLoadUtils.getInstance().glideLoad(mContext, R.drawable.edu_v_load_book, imv_load);
        rv_teach.setVisibility(View.GONE);
    }


}
