/*
 * Shows the chapter tree of the teacher's default textbook and lets the teacher switch textbooks,
 * sending choices back to the host ExamPublicCommonActivity. On first view it reads the stored
 * default book id and name and fetches the teacher's configured books. It then loads the stored
 * default's content, saves the first configured book as the new default, or shows a hint asking
 * for one. Loaded content is flattened into datafst with per-section positions, and selection
 * counts are re-read from the activity's check map whenever the fragment is shown again. A
 * MaterialEvent on the EventBus replaces the current book and reloads its content.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.BookModel;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.SubjectTag;
import com.mireto.student.view.DropStudyView;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.LanguageChooseAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 教材选择
 */
public class ExamLanguageChooseFragment extends Fragment {
    /**
     * Inflated root kept for the fragment's lifetime, so the views, listeners and EventBus
     * registration in initView are set up only once.
     */
    private View view;

    private Context mContext;
    /**
     * Cast in onAttach, so attaching to any other activity throws a ClassCastException.
     */
    private ExamPublicCommonActivity act;

    private LinearLayout ll_bottom;
    private TextView tv_preview, tv_library;
    private TextView tv_title, tv_right;
    private ImageView imv_back;
    private LoadingHintView loading;
    private ListView lv_first;

    private LanguageChooseAdapter adapter;
    /**
     * The same list instance is handed to the adapter and refilled in place rather than replaced.
     */
    private List<BookContent> datafst = new ArrayList<>();
    private DropStudyView dropPop;
    /**
     * Dropdown entries built by dealConfiguration, with the "modify" entry appended last;
     * initDropdata leaves exactly one entry checked.
     */
    private List<CheckEntity> books = new ArrayList<>();

    /**
     * Id of the book currently shown; empty and the literal "please" are both treated as having no
     * default.
     */
    private String defaultBookId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Counts may have changed in the activity's check map while this fragment was hidden, so
        // they are re-applied on becoming visible.
        if (!hidden) {
            setChoose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; without it the bus would keep delivering events
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEvent(MaterialEvent event) {
        String bookId = event.getBookId();
        defaultBookId = bookId;
        if (!TextUtils.isEmpty(bookId)) {
            initPlaceHolder();
            initDatas(bookId);
            for (CheckEntity entity : books) {
                entity.setCheck(false);
            }
            if (tv_title != null) {
                // Set after initPlaceHolder blanked the title; initTitle overwrites it again once
                // the new content arrives.
                tv_title.setText(event.getBookName());
            }
            //选中最后一项
            try {
                // Checks the last entry, which is the "modify" entry when books came from
                // dealConfiguration; with an empty list, get(-1) throws and is caught, leaving the
                // dropdown unchanged.
                books.get(books.size() - 1).setCheck(true);
                dropPop.setDatas(books);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_language_choose, container, false);
            initView();
        }
        return view;
    }

    /**
     * 初始化参数
     */
    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_lan_choose_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        // Fixed placeholder, replaced below by the stored name if one exists, or later by the
        // loaded content's title.
        tv_title.setText("语文人教版三下");
        tv_right.setText("切换教材");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        loading = view.findViewById(R.id.edu_f_lan_choose_loading);
        lv_first = view.findViewById(R.id.edu_f_lan_choose_fstlist);
        adapter = new LanguageChooseAdapter(mContext, datafst);
        lv_first.setAdapter(adapter);

        ll_bottom = view.findViewById(R.id.edu_f_language_ll_bottom);
        tv_preview = view.findViewById(R.id.edu_f_language_tv_preview);
        tv_library = view.findViewById(R.id.edu_f_language_tv_library);


        ll_bottom.setVisibility(View.VISIBLE);

        // Written by setConfig after the server accepts a new default.
        defaultBookId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
        String DefaultMaterialName = SharedPreferencesUtil.getString(mContext, "DefaultMaterialName");
        if (!TextUtils.isEmpty(DefaultMaterialName)) {
            tv_title.setText(DefaultMaterialName);
        }
        TypedArray ta = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        // Falls back to the literal colour when the theme does not resolve colorPrimary.
        int pressColor = ta.getColor(0, 0xff00ff00);
        ta.recycle();
        dropPop = new DropStudyView(act, books, pressColor);
        dropPop.setWidth(180);
        // Registered only after all views exist, because onBookEvent writes to tv_title, loading
        // and dropPop.
        EventBus.getDefault().register(this);
        initConfigurate();
        setClick();
    }

    /**
     * 获取教材配置
     */
    private void initConfigurate() {
        // Without a network connection or a stored userId, it returns before changing the loading
        // view or the dropdown.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String url = "https://www.edu-platform.example/api/teacher/books/default/dispatch";
        GetRequest<String> request = OkGo.get(url);
        request.cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    initSetDefault();
                    return;
                }
                List<ConfigureBook> bookList = Convert.jsonToList(json, ConfigureBook[].class);

                // With no configured books, the stored default is still loaded if it is usable;
                // otherwise the hint to set a default is shown.
                if(bookList == null||bookList.isEmpty()){
                    if (!TextUtils.isEmpty(defaultBookId)
                            && !TextUtils.equals("please", defaultBookId)) {
                        initDatas(defaultBookId);
                    } else {
                        initSetDefault();
                    }
                }else {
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

    /**
     * 处理获取的配置数据
     */
    private void dealConfiguration(List<ConfigureBook> bookList) {

        // Cleared first so repeated calls rebuild the list instead of appending duplicates.
        books.clear();
        String bookId, nickName, subjectName;

        for (ConfigureBook book : bookList) {
            bookId = "";
            subjectName = "";
            nickName = "";
            // Missing tags leave empty strings. For example, subject "Math", publisher "P" and
            // class "3" give the label "Math(P3)"; without both publisher and class the label is
            // just the subject name.
            if (book.getBookTag() != null) {
                bookId = book.getBookTag().getId();
                nickName = book.getBookTag().getName();
            }
            SubjectTag subjectTag = book.getSubjectTag();
            if (subjectTag != null) {
                if (book.getPublisherTag() != null && book.getClassTag() != null) {
                    subjectName = subjectTag.getName() + "(" + book.getPublisherTag().getName()
                            + book.getClassTag().getName() + ")";
                } else {
                    subjectName = subjectTag.getName();
                }
            }
            books.add(new CheckEntity(bookId, subjectName, nickName));
        }
        // Must stay last: initDropdata and onBookEvent fall back to the last entry when no id
        // matches.
        books.add(new CheckEntity("modify", "自定义", ""));

        // bookList is non-empty here because the caller checks for that. Without a usable default,
        // the first configured book is saved as the default, or the hint is shown if that book has
        // no id.
        if (TextUtils.isEmpty(defaultBookId)
                || TextUtils.equals("please", defaultBookId)) {
            String tempBookId = "";
            String tempBookName = "";
            if (bookList.get(0).getBookTag() != null) {
                tempBookId = bookList.get(0).getBookTag().getId();
                tempBookName = bookList.get(0).getBookTag().getName();
            }
            if (TextUtils.isEmpty(tempBookId)) {
                initSetDefault();
            } else {
                setConfig(tempBookId, tempBookName);
            }
        } else {
            initDropdata();
        }
        // In the setConfig branch this runs before the POST returns, so its onSuccess refreshes
        // the checks again.
        dropPop.setDatas(books);
    }

    /**
     * 设置默认教材
     */
    private void setConfig(final String bookId, final String bookName) {
        // Stores the book as the user's DefaultBook setting on the server.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }


        BookModel book = new BookModel(bookId, bookName);
        // HTML escaping is off so characters such as <, >, & and = in the book name are sent
        // literally inside the JSON value.
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String json = gs.toJson(book);


        String url = "https://www.edu-platform.example/api/personal/config/update";

        HttpParams params = new HttpParams();
        params.put("enName", "DefaultBook");
        params.put("value", json);

        PostRequest<String> request = OkGo.post(url);
        request.cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    EloadingDialog.cancle();
                    return;
                }
                CommonResult result = Convert.fromJson(json, CommonResult.class);
                // Only status 200 updates the local preferences and defaultBookId, re-checks the
                // dropdown and reloads the content. Any other status leaves the current book
                // shown.
                if (result != null && result.getStatus() == 200) {
                    SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                    SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
                    defaultBookId = bookId;
                    initDropdata();
                    dropPop.setDatas(books);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                initSetDefault();
                EloadingDialog.cancle();
            }
        });
    }

    /**
     * 处理已经存在的默认
     */
    private void initDropdata() {
        // Requires books to be non-empty. The entry whose id equals defaultBookId is checked and
        // all others unchecked; if none matches, the last entry is checked. The content for
        // defaultBookId is then loaded.
        boolean hasTrue = false;
        for (CheckEntity book : books) {
            String bookId = book.getId();
            if (TextUtils.equals(defaultBookId, bookId)) {
                book.setCheck(true);
                hasTrue = true;
            } else {
                book.setCheck(false);
            }
        }
        if (!hasTrue) {
            books.get(books.size() - 1).setCheck(true);
        }
        initDatas(defaultBookId);
    }

    /**
     * 获取数据
     */
    private void initDatas(final String bookId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        // An empty id shows the no-data state instead of sending a request.
        if (TextUtils.isEmpty(bookId)) {
            loading.showNoData();
            return;
        } else {
            loading.show();
        }
        String url = "https://www.edu-platform.example/api/teacher/getBookTagContent?tagId=" + bookId;
        GetRequest<String> request = OkGo.get(url);
        request.cacheKey("LanguageChooseFragment_bookcontent" + bookId).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    loading.cancle();
                    return;
                }
                try {
                    // A null list or a parse failure ends in the catch, which only hides the
                    // loading view.
                    List<BookContent> list = Convert.jsonToList(json, BookContent[].class);
                    if (list.size() > 0) {
                        // datafst is cleared only when new content arrived, so an empty response
                        // keeps the old rows behind the no-data view.
                        datafst.clear();
                        initTitle(list);
                    } else {
                        loading.showNoData();
                    }
                } catch (Exception e) {
                    loading.cancle();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loading.cancle();
            }
        });
    }

    /**
     * Expects a non-empty list. The first item supplies the header title and, when present, the
     * exam subject stored on the activity's exam entity.
     */
    private void initTitle(List<BookContent> list) {
        String subject = list.get(0).getSubject();
        String title = list.get(0).getName();
        tv_title.setText(title);
        if (!TextUtils.isEmpty(subject)) {
            act.getExamPublicEntity().setEPSubject(subject);
        }
        // Level-1 rows get position 0 and restart the counter; level-2 rows are numbered from 1
        // within their section; deeper rows keep their own position; rows below level 1 are
        // dropped. For example, levels 1,2,2,3,1,2 become positions 0,1,2,(unchanged),0,1.
        int position = 1;
        for (BookContent e : list) {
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
        adapter.setDatas(datafst);
        // Counts are applied before the loading view is hidden, so rows never appear without them.
        setChoose();
        loading.cancle();
    }

    /**
     * 点击事件
     */
    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no configured books there is nothing to drop down, so the screen for adding
                // books opens instead.
                if (books.isEmpty()) {
                    jumpTo("AddCollectFragment");
                } else {
                    dropPop.showAsDropRight(v);
                }
            }
        });

        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                // Entries with an empty id are ignored. The "modify" entry opens the add screen;
                // any other entry is saved as the default through setConfig, which reloads the
                // content on success.
                if (entity != null) {
                    String bookId = entity.getId();
                    String bookName = entity.getNickName();
                    if (!TextUtils.isEmpty(bookId)) {
                        if (TextUtils.equals(bookId, "modify")) {
                            jumpTo("AddCollectFragment");
                        } else {
                            setConfig(bookId, bookName);
                        }
                    }
                }
            }
        });

        tv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(6);
            }
        });
        tv_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookContent e = datafst.get(position);
                // Only rows with a non-zero count open page 8, passing the row id to the activity
                // as the tag id.
                if (e.getCount() != 0) {
                    act.switchFragment(8);
                    act.setTagId(e.getId());
                }
            }
        });
    }


    /**
     * 跳转
     */
    private void jumpTo(String fragmentName) {
        // The target page is chosen only by the name passed in the "fragment" extra.
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment", fragmentName);
        mContext.startActivity(intent);
    }

    /**
     * 记录已选
     */
    private void setChoose() {
        // Only rows whose id equals the activity's current tag id are updated: they get the count
        // from the check map, or 0 when the map has no entry. All other rows keep their counts.
        HashMap<String, Integer> hashMap = act.getCheckMap();
        for (BookContent book : datafst) {
            if (TextUtils.equals(book.getId(), act.getTagId())) {
                if (hashMap.containsKey(act.getTagId())) {
                    int num = hashMap.get(act.getTagId());
                    book.setCheckNum(num);
                } else {
                    book.setCheckNum(0);
                }
            }
        }
        adapter.setDatas(datafst);
    }

    /**
     * 加载中占位
     */
    private void initPlaceHolder() {
        // Clears the title so the old book's name is not shown while the new content loads.
        loading.show();
        tv_title.setText("");
    }

    /**
     * 提示设置默认教材
     */
    private void initSetDefault() {
        // Blanks the title and shows a hint whose click opens the add-book screen; each call
        // replaces the previous click listener.
        tv_title.setText("");
        loading.showHint("请先设置默认教材");
        loading.setHintClick(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                jumpTo("AddCollectFragment");
            }
        });
    }
}
