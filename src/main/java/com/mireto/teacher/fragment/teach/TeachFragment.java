/*
 * Loads the teacher's configured textbooks into a title dropdown and shows the chapter tree of the
 * selected book in a pull-to-refresh list. initView wires the widgets once and starts
 * initConfigurate. It fetches the configured books and hands them to dealConfiguration, which
 * fills the dropdown entries. From there, either initDropdata marks the stored default or
 * setConfig saves the first book as the server default. Both paths end in initDatas, whose result
 * initTitle flattens by level and refresh loads into the tree adapter. defaultBookId, books and
 * datafst are shared across these callbacks, and MaterialEvent posts or dropdown picks restart the
 * load.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.city.ProvinceItemParent;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.BookModel;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.student.entity.SubjectTag;
import com.mireto.student.view.DropStudyView;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.BookGroup;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.PhotoModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeachFragment extends Fragment {

    private Context mContext;
    private TeachActivity act;
    private View view;
    private TextView tv_title;

    private SmartRefreshLayout refresh;
    private RecyclerView rv_teach;
    private ImageView imv_back;
    private LinearLayout tv_place;
    private TextView tv_sure;
    private LinearLayout ll_loading;
    private ImageView imv_load;
    private DropStudyView dropPop;
    /**
     * Selected book id. It is seeded from the "DefaultMaterial" preference and replaced after a
     * successful setConfig or a MaterialEvent; an empty value or the literal "please" counts as
     * having no default.
     */
    private String defaultBookId;
    /**
     * Flattened chapter rows for the current book, cleared before each non-empty result is rebuilt
     * by initTitle.
     */
    private List<BookContent> datafst = new ArrayList<>();
    /**
     * Dropdown entries; after dealConfiguration the last entry is always the custom "modify" item,
     * which the selection fallbacks rely on. The list is given to dropPop at construction and
     * again through setDatas after every change.
     */
    private List<CheckEntity> books = new ArrayList<>();

    private TreeRecyclerAdapter treeRecyclerAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a TeachActivity; any other host throws
        // ClassCastException here.
        act = (TeachActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, which runs once because onCreateView reuses
        // the cached view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it touches views. An empty id only clears
     * defaultBookId; it does not reload anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEvent(MaterialEvent event) {
        String bookId = event.getBookId();
        defaultBookId = bookId;
        if (!TextUtils.isEmpty(bookId)) {
            // Show the loading placeholder first so the old tree is hidden while the new book's
            // content is requested.
            initPlaceHolder();
            initDatas(bookId);
            for (CheckEntity demo : books) {
                demo.setCheck(false);
            }
            //默认选中自定义
            try {
                // Always checks the trailing custom entry, even if the book id matches a
                // configured one. With an empty books list, get(-1) throws and the catch below
                // absorbs it, leaving the dropdown untouched.
                books.get(books.size() - 1).setCheck(true);
                dropPop.setDatas(books);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a recreated fragment view returns the same
        // hierarchy and initView, including EventBus registration, runs only once.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_teach_expand, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = view.findViewById(R.id.edu_f_teach_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        imv_back = view.findViewById(R.id.edu_v_headview_back);
        tv_title = view.findViewById(R.id.edu_f_teach_title);
        EventBus.getDefault().register(this);

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; the content is a single tree with no paging.
        refresh.setEnableLoadmore(false);

        tv_place = view.findViewById(R.id.edu_f_teach_placeholder);
        tv_sure = view.findViewById(R.id.edu_f_teach_sure);
        ll_loading = view.findViewById(R.id.edu_f_teach_loading);
        imv_load = view.findViewById(R.id.edu_f_empty_loading);
        rv_teach = view.findViewById(R.id.edu_f_teach_list);
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
        // SHOW_EXPAND lets group rows expand and collapse in place; refresh later collapses every
        // group.
        treeRecyclerAdapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);
        rv_teach.setItemAnimator(new DefaultItemAnimator());
        rv_teach.setAdapter(treeRecyclerAdapter);
        // Read before initConfigurate, because dealConfiguration decides between initDropdata and
        // setConfig based on this value.
        defaultBookId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
        // Two attributes are requested, but only index 0 (colorPrimary) is read, with green as the
        // fallback when the theme lacks it.
        int[] attrs = new int[]{R.attr.colorPrimary, R.attr.appbglight};
        TypedArray ta = mContext.obtainStyledAttributes(attrs);
        int pressColor = ta.getColor(0, Color.GREEN);
        ta.recycle();

        // Built while books is still empty; entries arrive later through setDatas.
        dropPop = new DropStudyView(act, books, pressColor);
        dropPop.setWidth(180);

        // Order matters: the loading placeholder shows before the request, and setClick must run
        // after dropPop exists because it installs the dropdown callback.
        initPlaceHolder();
        initConfigurate();
        setClick();
    }

    private void initConfigurate() {
        // Without a network the loading placeholder stays visible and nothing is requested;
        // pull-to-refresh is the only later retry.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // With no stored user id the screen stays on the loading placeholder.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String url = "https://api.edu.example/api/teacher/books/default/dispatch";
        GetRequest request = OkGo.<String>get(url);
        request.cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        // A server error switches to the configure prompt instead of the list.
                        if (error) {
                            initSetDefault();
                            return;
                        }
                        List<ConfigureBook> bookList = Convert.jsonToList(json, ConfigureBook[].class);
                        // When no books are configured, books stays empty, so a title tap opens
                        // the configuration screen. The stored default, if valid, is still loaded.
                        if (bookList == null || bookList.isEmpty()) {
                            if (!TextUtils.isEmpty(defaultBookId) && !TextUtils.equals("please", defaultBookId)) {
                                initDatas(defaultBookId);
                            } else {
                                initSetDefault();
                            }
                        } else {
                            //拼装
                            dealConfiguration(bookList);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        initSetDefault();
                    }
                });
    }

    //处理配置书籍返回来的值
    private void dealConfiguration(List<ConfigureBook> bookList) {
        // Cleared so repeated responses do not duplicate entries.
        books.clear();
        for (ConfigureBook book : bookList) {
            String bookId = "";
            String subjectName = "";
            String bookName = "";
            // A missing book tag leaves the entry with an empty id; a dropdown pick with an empty
            // id is ignored in setClick.
            if (book.getBookTag() != null) {
                bookId = book.getBookTag().getId();
                bookName = book.getBookTag().getName();
            }
            SubjectTag subjectTag = book.getSubjectTag();
            if (subjectTag != null) {
                // Label example: subject "Math", publisher "PEP", class "Grade 3" gives
                // "Math(PEPGrade 3)", since the publisher and class names are joined with no
                // separator.
                if (book.getPublisherTag() != null && book.getClassTag() != null) {
                    subjectName = subjectTag.getName() + "(" + book.getPublisherTag().getName()
                            + book.getClassTag().getName() + ")";
                } else {
                    subjectName = subjectTag.getName();
                }
            }
            CheckEntity el = new CheckEntity(bookId, subjectName, bookName);
            books.add(el);
        }
        // The custom entry is appended last; its id "modify" makes a dropdown pick open the
        // configuration screen instead of saving a default.
        CheckEntity el = new CheckEntity("modify", "自定义", "");
        books.add(el);

        // A usable stored default only needs marking and loading; otherwise the first configured
        // book is pushed to the server as the default. bookList is non-empty here because the
        // caller checked.
        if (!TextUtils.isEmpty(defaultBookId) && !TextUtils.equals("please", defaultBookId)) {
            initDropdata();
        } else {
            //配置返回来后，取第一个选中
            String bookId = "";
            String bookName = "";
            if (bookList.get(0).getBookTag() != null) {
                bookId = bookList.get(0).getBookTag().getId();
                bookName = bookList.get(0).getBookTag().getName();
            }
            if (!TextUtils.isEmpty(bookId)) {
                //SP 该bookID
                setConfig(bookId, bookName);
            } else {
                initSetDefault();
            }
        }
        // Published now with the current check states; setConfig republishes after its success
        // updates the selection.
        dropPop.setDatas(books);
    }

    //处理选中问题
    private void initDropdata() {
        // Checks the entry whose id equals defaultBookId and unchecks the rest. Example: books
        // [b1, b2, modify] with default "b2" checks b2; with default "b9" nothing matches and the
        // trailing "modify" entry is checked.
        boolean hasTrue = false;
        for (CheckEntity demo : books) {
            String bookId = demo.getId();
            if (TextUtils.equals(defaultBookId, bookId)) {
                demo.setCheck(true);
                hasTrue = true;
            } else {
                demo.setCheck(false);
            }
        }
        if (!hasTrue) {
            // Relies on books holding at least the custom entry that dealConfiguration appends.
            books.get(books.size() - 1).setCheck(true);
        }
        initDatas(defaultBookId);
    }

    /*初始化配置接口
     * 请求服务器
     * */
    private void setConfig(final String bookId, final String bookName) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        // Posts the default as form fields: enName "DefaultBook" and value holding the BookModel
        // serialized as JSON.
        String url = "https://api.edu.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        BookModel book = new BookModel(bookId, bookName);
        // disableHtmlEscaping keeps characters such as <, > and & literal in the JSON instead of
        // turning them into unicode escapes.
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String json = gs.toJson(book);
        params.put("enName", "DefaultBook");
        params.put("value", json);
        PostRequest<String> request = OkGo.<String>post(url);
        request.cacheMode(CacheMode.NO_CACHE).params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        // Only a status of 200 persists the id and name locally and reloads. Other
                        // statuses just close the dialog, keeping the previous selection.
                        if (result != null && result.getStatus() == 200) {
                            SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                            SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
                            defaultBookId = bookId;
                            initDropdata();
                            dropPop.setDatas(books);
                        }
                        // The loading dialog, shown by the dropdown callback before this call, is
                        // cancelled on every exit path of the request.
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed save falls back to the configure prompt rather than the last
                        // loaded tree.
                        initSetDefault();
                        EloadingDialog.cancle();
                    }
                });
    }

    // title 教材选择 更新服务器拿数据
    private void initDatas(String bookId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        // ifGroup=true asks for grouped resources, which addPhotoGroup turns into single group
        // entries. Student role adds resourceScope=3 to the query.
        String url = "https://api.edu.example/api/teacher/getBookTagContent?tagId=" + bookId + "&ifGroup=true";
        String role = SharedPreferencesUtil.getString(mContext, "ROLE");
        if (TextUtils.equals(role, "ROLE_STUDENT")) {
            url += "&resourceScope=3";
        }
        GetRequest<String> request = OkGo.get(url);
        request.cacheKey("LanguageChooseFragment_bookcontent" + bookId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        // On error the list is shown again, still holding whatever items the
                        // adapter had before.
                        if (error) {
                            tv_place.setVisibility(View.GONE);
                            rv_teach.setVisibility(View.VISIBLE);
                            EloadingDialog.cancle();
                            return;
                        }
                        try {
                            List<BookContent> list = Convert.jsonToList(json, BookContent[].class);
                            // A null parse result throws here and is caught below, leaving the
                            // views as they were except for the dialog.
                            if (list.size() > 0) {
                                // Clear before rebuilding so rows from a previous book or refresh
                                // do not accumulate.
                                datafst.clear();
                                initTitle(list);
                            } else {
                                tv_place.setVisibility(View.GONE);
                                rv_teach.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // Reached after success, empty results and caught exceptions alike, so the
                        // dialog never stays open on this path.
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        tv_place.setVisibility(View.GONE);
                        rv_teach.setVisibility(View.VISIBLE);
                        EloadingDialog.cancle();
                    }
                });
    }

    //标题栏点击监听
    private void setClick() {
        //标题栏返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        //标题栏切换
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means no configuration is loaded yet, so the tap leads to
                // configuration instead of an empty dropdown.
                if (books.isEmpty()) {
                    jumpTo("AddCollectFragment");
                } else {
                    dropPop.showAsDropRight(v);
                }
            }
        });
        //dropListview点击监听回调
        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                //点击每一项的监听回调
                if (entity != null) {
                    String bookId = entity.getId();
                    String bookName = entity.getNickName();
                    if (!TextUtils.isEmpty(bookId)) {
                        if (TextUtils.equals(bookId, "modify")) {
                            jumpTo("AddCollectFragment");
                        } else {
                            // The dialog is cancelled by setConfig on all of its paths.
                            EloadingDialog.ShowDialog(mContext);
                            setConfig(bookId, bookName);
                        }
                    }
                }
            }
        });
        //去配置点击按钮，调转Activity
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("AddCollectFragment");
            }
        });
        //列表下拉刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reloads the current book. finishRefresh(1000) closes the spinner after 1000 ms,
                // whether or not the request has returned.
                initDatas(defaultBookId);
                refreshlayout.finishRefresh(1000);
            }
        });

    }

    /*标题栏初始化
     * 并按层级组装列表数据*/
    private void initTitle(List<BookContent> list) {
        // The caller only passes a non-empty list, so the first row's name is always available as
        // the title.
        String title = list.get(0).getName();
        tv_title.setText(title);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_arrow_down_title);
        // setCompoundDrawables draws nothing without bounds, so the arrow is sized to 18dp square
        // first.
        drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 18), DensityUtil.dip2px(mContext, 18));
        tv_title.setCompoundDrawables(null, null, drawable, null);
        tv_place.setVisibility(View.GONE);
        rv_teach.setVisibility(View.VISIBLE);
        // Level 1 rows get position 0 and reset the counter; level 2 rows are numbered 1, 2, ...
        // within their parent; level 3 and deeper are kept unnumbered; levels below 1 are dropped.
        // Example: levels [1,2,2,1,2,3] give positions 0,1,2,0,1 and none.
        int position = 1;
        for (BookContent e : list) {
            // Flash resources are stripped from the row's own list before grouped resources are
            // appended; addPhotoGroup skips flash groups itself.
            filterFlash(e);
            addPhotoGroup(e);
            if (e.getLevel() == 1) {
                e.setPosition(0);
                datafst.add(e);
                position = 1;
            } else if (e.getLevel() == 2) {
                e.setPosition(position);
                datafst.add(e);
                position++;
            } else if (e.getLevel() >= 3) {
                datafst.add(e);
            }
        }
        refresh(datafst);
    }

    //刷新数据方法抽取
    private void refresh(final List<BookContent> cityBeen) {
        // Posted to the UI thread because the adapter is replaced from a network callback.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemHelperFactory.createTreeItemList(cityBeen, ProvinceItemParent.class, null);
                final List<TreeItem> items = ItemHelperFactory.createItems(cityBeen, null);
                // Every group starts collapsed so the tree opens showing top-level rows only.
                for (TreeItem item : items) {
                    if (item instanceof TreeItemGroup) {
                        ((TreeItemGroup<?>) item).setExpand(false);
                    }
                }
                // Replaces the whole adapter content, so rows from the previous book never mix in.
                treeRecyclerAdapter.getItemManager().replaceAllItem(items);
            }
        });
    }

    //资源过滤Flash
    private void filterFlash(BookContent e) {
        // Always produces a new list, so a null resource list becomes empty and later code can
        // append to it.
        List<EduResource> resources = new ArrayList<>();
        if (e.getResources() != null) {
            for (EduResource res : e.getResources()) {
                if (!TextUtils.equals(res.getType(), "flash")) {
                    resources.add(res);
                }
            }
        }
        e.setResources(resources);
    }

    /*进行图片组处理*/
    private void addPhotoGroup(BookContent book) {
        List<EduResource> resources = book.getResources();
        if (resources == null) {
            resources = new ArrayList<>();
        }
        List<BookGroup> groups = book.getGroups();
        if (groups != null) {
            for (BookGroup group : groups) {
                List<EduResource> resList = group.getItems();
                // Groups with null or empty item lists add nothing.
                if (resList != null && !resList.isEmpty()) {
                    // An image group becomes one resource of type "group" carrying an (id,
                    // fullPath) photo per item. Its id is taken from the first item and its name
                    // from the group name.
                    if (TextUtils.equals(group.getGroupType(), "image")) {
                        List<PhotoModel> urlList = new ArrayList<>();
                        for (EduResource child : resList) {
                            PhotoModel el = new PhotoModel(child.getId(), child.getFullPath());
                            urlList.add(el);
                        }
                        EduResource resource = new EduResource();
                        resource.setId(resList.get(0).getId());
                        resource.setOrigName(group.getGroupName());
                        resource.setUrlList(urlList);
                        resource.setType("group");
                        resources.add(resource);
                    } else {
                        if (!TextUtils.equals(group.getGroupType(), "flash")) {
                            // Other non-flash groups become one resource whose children copy each
                            // item's fields.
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
                                // Set inside the loop, so the last item's type wins. Example:
                                // items of type "video" and "video" give "videogroup".
                                resource.setType(res.getType() + "group");
                            }
                            resource.setId(resList.get(0).getId());
                            resource.setOrigName(group.getGroupName());
                            resource.setChildResource(childList);
                            resources.add(resource);
                        }
                    }
                }
            }
        }
        // Written back because resources may be a new list created above.
        book.setResources(resources);
    }

    /*调转界面*/
    private void jumpTo(String fragmentName) {
        // MeCommonActivity receives the target screen name in the "fragment" extra.
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment", fragmentName);
        mContext.startActivity(intent);
    }


    /*请求失败，或者无服务器数据，去配置初始化界面
     * */
    private void initSetDefault() {
        // Empty state: the title is cleared, and the prompt with its configure button replaces the
        // list and loading image.
        tv_title.setText("");
        tv_place.setVisibility(View.VISIBLE);
        tv_sure.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.GONE);
        rv_teach.setVisibility(View.GONE);
    }

    //初始化占位符界面
    private void initPlaceHolder() {
        // Loading state: the placeholder shows the animated loading image with the configure
        // button hidden, until initTitle or an error path changes the views.
        tv_place.setVisibility(View.VISIBLE);
        tv_sure.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        GlideLoadUtils.getInstance().glideLoad(mContext, R.drawable.edu_v_load_book, imv_load);
        rv_teach.setVisibility(View.GONE);
        tv_title.setText("");
    }
}
