/*
 * Loads a book's content tree from the server and shows it as a collapsible list. The query key
 * comes from the host intent: tagId, itemId or attrId, whichever non-empty one comes first in that
 * order. Element 0 of the reply supplies the page title. Every element is then filtered, tagged
 * with a position by level and turned into tree items, with all groups collapsed. When both tagId
 * and subjectTagId are present, a second request fills a drop-down of related books. Choosing a
 * different book replaces tagId and reloads, and pull-to-refresh reloads with the current keys.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.city.ProvinceItemParent;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.util.TeachUtil;
import com.mireto.teacher.view.DropDownPop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材延伸
 */
public class TeachExpandFragment extends Fragment {

    private Context mContext;
    private View view;
    private TeachActivity act;

    //title
    private TextView tv_title;
    private ImageView imv_back;

    //drop down
    private ImageView imv_right;

    //content
    private SmartRefreshLayout refresh;
    private TreeRecyclerAdapter treeRecyclerAdapter;
    private RecyclerView rv_teach;
    /**
     * Flat list rebuilt by initTitle in server order. The tree adapter receives items built from
     * it.
     */
    private List<BookContent> datafst = new ArrayList<>();
    private TextView tv_sure;
    private ImageView imv_load;
    private LinearLayout ll_loading;
    private LinearLayout tv_place;

    //param
    private String tagId, itemId, attrId, subjectTagId;
    /**
     * Passed to TeachUtil for every element each time initTitle runs.
     */
    private String filter;

    //pop
    private DropDownPop pop;
    /**
     * Shared by reference with pop. dealConfiguration and getDropData refill it and then push it
     * to the pop with setDatas.
     */
    private List<CheckEntity> dropData = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.act = (TeachActivity) getActivity();
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so the intent extras are read and the first load runs once per
        // fragment instance.
        if(view == null){
            view = inflater.inflate(R.layout.edu_f_teach_expand, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.edu_f_teach_header);
        imv_back = (ImageView) view.findViewById(R.id.edu_v_headview_back);
        tv_title = (TextView) view.findViewById(R.id.edu_f_teach_title);
        imv_right = (ImageView) view.findViewById(R.id.edu_v_headview_right);
        // Stays hidden until getDropData gets a non-empty list of books.
        imv_right.setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Load-more is turned off, leaving pull-down refresh as the only gesture.
        refresh.setEnableLoadmore(false);
        tv_place = (LinearLayout) view.findViewById(R.id.edu_f_teach_placeholder);
        tv_sure = (TextView) view.findViewById(R.id.edu_f_teach_sure);
        ll_loading = (LinearLayout) view.findViewById(R.id.edu_f_teach_loading);
        imv_load = (ImageView) view.findViewById(R.id.edu_f_empty_loading);

        rv_teach = (RecyclerView) view.findViewById(R.id.edu_f_teach_list);
        //初始化treeviewAdapter
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
        // SHOW_EXPAND lets groups be expanded and collapsed in place.
        treeRecyclerAdapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);
        rv_teach.setItemAnimator(new DefaultItemAnimator());
        rv_teach.setAdapter(treeRecyclerAdapter);

        // These extras come from the intent that started the host activity, for example the
        // "tagId" and "filter" that RemmandFragment puts on it.
        tagId = act.getDataIntent().getStringExtra("tagId");
        attrId = act.getDataIntent().getStringExtra("attrId");
        itemId = act.getDataIntent().getStringExtra("itemId");
        filter = act.getDataIntent().getStringExtra("filter");
        subjectTagId = act.getDataIntent().getStringExtra("subjectTagId");

        //设置下拉框
        if(!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(subjectTagId)){
            //获取主题的attr
            TypedArray a = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
            // Index 0 is colorPrimary. If the theme does not define it, the app's primaryColor
            // resource is used instead.
            int pressColor = a.getColor(0, ContextCompat.getColor(mContext, R.color.primaryColor));
            // The TypedArray has to be released after reading; the colour has already been copied
            // out.
            a.recycle();
            pop = new DropDownPop(act, dropData);
            pop.setPressColor(pressColor);
            getDropData();
        }else {
            //没有下拉框就隐藏这个按钮
            imv_right.setVisibility(View.INVISIBLE);
        }
        // The loading placeholder is shown before the request so the empty list is never visible.
        initPlaceHolder();

        initDatas();
        setClick();
    }

    /**
     * 获取下拉框数据
     */
    private void getDropData() {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url;
        // Both ids are placed directly into the query string.
        url = "https://www.edu-platform.example/api/teacher/getUserClassBooks?bookTagId=" + tagId + "&subjectTagId=" + subjectTagId;

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonMsg = response.body();
                        boolean checkResult = ConnectUtil.checkError(mContext, jsonMsg, "");
                        if(checkResult){
                            imv_right.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // The body is read as a JSON array of BookContent.
                        List<BookContent>  books= Convert.jsonToList(jsonMsg, BookContent[].class);
                        if(books != null && !books.isEmpty()){
                            imv_right.setVisibility(View.VISIBLE);
                            dealConfiguration(books);
                        }else {
                            imv_right.setVisibility(View.INVISIBLE);
                            dropData.clear();
                            // An empty reply also empties the pop's list, so entries from an
                            // earlier load do not remain.
                            pop.setDatas(dropData);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        imv_right.setVisibility(View.INVISIBLE);
                    }
                });

    }

    /**
     * 设置下拉框数据源
     * @param books
     */
    private void dealConfiguration(List<BookContent> books) {
        // Clearing first stops repeated loads from adding duplicate entries.
        dropData.clear();

        for(BookContent book : books){
            dropData.add(new CheckEntity(book.getId(),book.getName()));
        }

        // Marks only the entry whose id equals the current tagId. For example, with tagId "b" and
        // books a, b, c only b is checked; if none match, nothing is checked.
        for(CheckEntity check: dropData){
            if(TextUtils.equals(check.getId(),tagId)){
                check.setCheck(true);
            }else {
                check.setCheck(false);
            }
        }
        pop.setDatas(dropData);
    }


    private void initDatas() {
        // Without a network a toast is shown and the loading placeholder stays on screen.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = "";
        // tagId wins over itemId, and itemId over attrId. Only the attrId query also asks for
        // level 5 and resources. When all three are empty nothing is requested and the placeholder
        // remains.
        if (!TextUtils.isEmpty(tagId)) {
            url = "https://www.edu-platform.example/api/teacher/getBookTagContent?tagId=" + tagId + "&ifGroup=true";
        } else if (!TextUtils.isEmpty(itemId)) {
            url = "https://www.edu-platform.example/api/teacher/getBookTagContent?itemId=" + itemId + "&ifGroup=true";
        } else if(!TextUtils.isEmpty(attrId)){
            url = "https://www.edu-platform.example/api/teacher/getBookTagContent?attrId=" + attrId + "&level=5" + "&withResource=1&ifGroup=true";
        }else {
            return;
        }
        SharedPreferencesUtil.getString(mContext, "ROLE");

        // NO_CACHE means every reload, including pull-to-refresh and drop-down changes, asks the
        // server again.
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonMsg = response.body();
                        boolean checkResult = ConnectUtil.checkError(mContext, jsonMsg, "请求失败");
                        if(checkResult){
                            // On an error reply the placeholder is hidden and the list shown,
                            // which may still hold the previous content.
                            tv_place.setVisibility(View.GONE);
                            rv_teach.setVisibility(View.VISIBLE);
                            return;
                        }
                        try {
                            List<BookContent> list = Convert.jsonToList(jsonMsg, BookContent[].class);
                            // A single-element list counts as no data, because element 0 only
                            // supplies the title. Any exception, including a null list, is
                            // handled like a failed request.
                            if (list.size() > 1) {
                                // datafst is cleared only when new content has arrived. The
                                // empty-data branch below keeps the old items and just hides the
                                // list.
                                datafst.clear();

                                //title
                                initTitle(list);
                            } else {
                                tv_place.setVisibility(View.VISIBLE);
                                tv_sure.setVisibility(View.VISIBLE);
                                tv_sure.setText("暂无数据");
                                tv_sure.setTextColor(Color.BLACK);
                                ll_loading.setVisibility(View.GONE);
                                rv_teach.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            tv_place.setVisibility(View.GONE);
                            rv_teach.setVisibility(View.VISIBLE);
                            ToastUtil.showShortToast("请求失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        tv_place.setVisibility(View.GONE);
                        rv_teach.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast("请求失败");
                    }
                });

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        imv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width and callback are set again on every tap. Each tap's listener replaces
                // the one set by the tap before.
                pop.setWidth(0.7);
                pop.showAsDropDown(v);

                pop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Choosing the book that is already shown does nothing. Any other choice
                        // sets the new tagId and reloads the content.
                        if(!TextUtils.equals(tagId,entity.getId())){
                            tagId = entity.getId();
                            initDatas();
                        }
                    }
                });
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The refresh indicator stops on a fixed 1000 ms delay, whether or not initDatas'
                // request has finished.
                refreshlayout.finishRefresh(1000);
            }
        });

    }

    /**
     * 填充标题
     * @param list
     */
    private void initTitle(List<BookContent> list) {
        // Element 0 gives the title but is still processed by the loop below like every other
        // element.
        String title = list.get(0).getName();
        tv_title.setText(title);
        tv_place.setVisibility(View.GONE);
        rv_teach.setVisibility(View.VISIBLE);
        //顺序处理
        int position = 1;
        for (BookContent e : list) {

            //进行资源文件的过滤
            TeachUtil.filterResource(e, filter);
            //进行获取组图的操作
            TeachUtil.addPhotoGroup(e, filter);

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
        // The same datafst list is passed on, so it must not be altered again before the posted
        // Runnable runs.
        refresh(datafst);
    }

    private void refresh(final List<BookContent> cityBeen){
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it there.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemHelperFactory.createTreeItemList(cityBeen, ProvinceItemParent.class, null);
                // The tree items are built from the flat BookContent list.
                List<TreeItem> list = ItemHelperFactory.createItems(cityBeen, null);
                // Every group starts collapsed, so at first only the top-level rows are shown.
                for (TreeItem item : list) {
                    if (item instanceof TreeItemGroup) {
                        ((TreeItemGroup) item).setExpand(false);
                    }
                }
                // The adapter's whole item list is replaced, so nothing from a previous load
                // remains.
                treeRecyclerAdapter.getItemManager().replaceAllItem(list);
            }
        });
    }

    /**
     * 初始化占位符
     */
    private void initPlaceHolder(){
        // This loading state shows the animated placeholder, hides the message and the list, and
        // blanks the title until content arrives.
        tv_place.setVisibility(View.VISIBLE);
        tv_sure.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        GlideLoadUtils.getInstance().glideLoad(mContext,R.drawable.edu_v_load_book,imv_load);
        rv_teach.setVisibility(View.GONE);
        tv_title.setText("");
    }

    /**
     * Only stores the value and does not reload. initView overwrites it with the intent extra when
     * the view is first built.
     */
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /**
     * Takes effect at the next initTitle, and initView overwrites it in the same way as tagId.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
}
