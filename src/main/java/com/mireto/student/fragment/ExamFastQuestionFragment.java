/*
 * Lets the user tick chapters of a textbook and stores the ticked chapter ids in the host
 * activity's exam entity, keyed by book id. When the view is first built, it reads the saved
 * default book from shared preferences and fetches the configured book list. It turns that list
 * into drop-down entries that end with a "自定义" entry, then loads the chosen book's chapter tree
 * into the list. Picking a book in the drop-down posts it as the new default and, on status 200,
 * saves it locally and reloads the chapters, while a MaterialEvent from EventBus reloads the
 * chapters for another book. Taps toggle chapters and rebuild tagIds, and submit writes them under
 * defaultBookId before switching the host back to fragment 1.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.BookModel;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.student.adapter.StuCBookAdapter;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.SubjectTag;
import com.mireto.student.view.DropStudyView;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.ExamPublicEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 考试题目的快速组卷（章节选择）
 */
public class ExamFastQuestionFragment extends Fragment {

    /**
     * Cached so onCreateView inflates and wires the layout once; later calls return the same view,
     * so initView, EventBus registration and the first requests run once per fragment instance.
     */
    private View view;
    private ListView listView;
    private Context mContext;
    private ImageView imv_back;
    private TextView tv_title, tv_right, tv_submit;
    private LinearLayout ll_headview;
    private RelativeLayout ll_container;
    private LoadingHintView loading;
    /**
     * Id of the book whose chapters are shown and the key that submit writes under; an empty value
     * or "please" means no book is chosen.
     */
    private String defaultBookId;
    /**
     * The adapter is given this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<BookContent> datafst = new ArrayList<>();//章节信息
    private List<String> tagIds = new ArrayList<>();//选中的章节标签
    private StuCBookAdapter adapter;
    private DropStudyView dropPop;
    /**
     * Drop-down entries; once dealConfiguration has run, the last element is the "modify" custom
     * entry, and onBookEvent and initDropdata pick it by index.
     */
    private List<CheckEntity> books = new ArrayList<>();

    private ExamPublicCommonActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity, so this fragment
        // only works inside ExamPublicCommonActivity.
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_fast_question, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    //教材切换时重新加载章节，并把下拉列表选中项重置为“自定义”
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEvent(MaterialEvent event) {
        String bookId = event.getBookId();
        defaultBookId = bookId;
        // With an empty id the value is only stored; no chapters are reloaded and the drop-down is
        // left unchanged.
        if (!TextUtils.isEmpty(bookId)) {
            initPlaceHolder();
            initDatas(bookId);
            for (CheckEntity entty : books) {
                entty.setCheck(false);
            }
            if (tv_title != null) {
                tv_title.setText(event.getBookName());
            }
            try {
                // Checks the last entry, the custom one. When books is empty, get(-1) throws and
                // the catch skips updating the drop-down.
                books.get(books.size() - 1).setCheck(true);
                dropPop.setDatas(books);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_challenge);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("");
        tv_right.setText("切换教材");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        listView = (ListView) view.findViewById(R.id.edu_f_fast_question_list);
        adapter = new StuCBookAdapter(mContext, datafst);
        listView.setAdapter(adapter);

        ll_container = (RelativeLayout) view.findViewById(R.id.edu_f_que_container);
        loading = (LoadingHintView) view.findViewById(R.id.edu_f_challenge_loadinghint);
        tv_submit = (TextView) view.findViewById(R.id.edu_f_public_submit);

        // setConfig writes these keys after the server accepts a new default book.
        defaultBookId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
        String DefaultMaterialName = SharedPreferencesUtil.getString(mContext, "DefaultMaterialName");
        if (!TextUtils.isEmpty(DefaultMaterialName)) {
            tv_title.setText(DefaultMaterialName);
        }
        // Only index 0 is read, with green as the fallback when the theme lacks the attribute.
        TypedArray ta = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int color = ta.getColor(0, Color.GREEN);
        ta.recycle();
        dropPop = new DropStudyView(act, books, color);
        dropPop.setWidth(180);

        // Registration comes after dropPop is built, because onBookEvent uses it.
        EventBus.getDefault().register(this);

        initConfigurate();

        setClick();
    }

    //获取配置的教材列表
    private void initConfigurate() {
        // When offline, only a toast is shown, and the title and loader keep their current state.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userid = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored user id the request is skipped silently.
        if (TextUtils.isEmpty(userid)) {
            return;
        }
        String url = "https://www.edu-app.example/api/teacher/books/default/dispatch";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean error = ConnectUtil.checkError(mContext, body, "请求失败");
                        // A failed body shows the "set a default book first" hint instead of
                        // chapters.
                        if (error) {
                            initSetDefault();
                            return;
                        }
                        List<ConfigureBook> bookList = Convert.jsonToList(body, ConfigureBook[].class);
                        // With no configured books, the app falls back to the locally saved
                        // default if it is real; otherwise it shows the hint.
                        if (bookList == null || bookList.isEmpty()) {
                            if (!TextUtils.isEmpty(defaultBookId) && !TextUtils.equals("please", defaultBookId)) {
                                initDatas(defaultBookId);
                            } else {
                                initSetDefault();
                            }
                        } else {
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
     * Rebuilds books from the server list. Each entry keeps the book id and name, and its label is
     * the subject name with publisher and class appended in brackets without a separator when both
     * exist, e.g. subject "Math", publisher "P", class "G7" gives "Math(PG7)".
     */
    private void dealConfiguration(List<ConfigureBook> bookList) {
        books.clear();
        String bookId, subjectName, bookName;
        for (ConfigureBook configureBook : bookList) {
            bookId = "";
            subjectName = "";
            bookName = "";
            if (configureBook.getBookTag() != null) {
                bookId = configureBook.getBookTag().getId();
                bookName = configureBook.getBookTag().getName();
            }
            SubjectTag subjectTag = configureBook.getSubjectTag();
            if (subjectTag != null) {
                if (configureBook.getPublisherTag() != null && configureBook.getClassTag() != null) {
                    subjectName = subjectTag.getName() + "(" + configureBook.getPublisherTag().getName() + configureBook.getClassTag().getName() + ")";
                } else {
                    subjectName = subjectTag.getName();
                }
            }
            books.add(new CheckEntity(bookId, subjectName, bookName));
        }
        // The custom entry is always appended last; selecting it in the drop-down opens
        // AddCollectFragment instead of changing the default.
        books.add(new CheckEntity("modify", "自定义", ""));
        // A real saved default is checked in the list and its chapters are loaded. Otherwise the
        // first configured book is posted as the new default through setConfig.
        if (!TextUtils.isEmpty(defaultBookId) && !TextUtils.equals("please", defaultBookId)) {
            initDropdata();
        } else {
            String bookid = "", name = "";
            if (bookList.get(0).getBookTag() != null) {
                bookid = bookList.get(0).getBookTag().getId();
                name = bookList.get(0).getBookTag().getName();
            }
            if (!TextUtils.isEmpty(bookid)) {
                setConfig(bookid, name);
            } else {
                initSetDefault();
            }
        }
        // This runs before setConfig's asynchronous reply, and a successful reply calls setDatas
        // again with the updated checks.
        dropPop.setDatas(books);
    }

    private void setConfig(final String bookId, final String bookName) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        BookModel model = new BookModel(bookId, bookName);
        // Serializes the book to JSON without HTML escaping; the string is sent as the value of
        // the "DefaultBook" config entry.
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String json = gs.toJson(model);

        String url = "https://www.edu-app.example/api/personal/config/update";
        HttpParams httpParams = new HttpParams();
        httpParams.put("enName", "DefaultBook");
        httpParams.put("value", json);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean error = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (error) {
                            // An error body returns without the hint, unlike onError, which shows
                            // it.
                            return;
                        }
                        CommonResult result = Convert.fromJson(body, CommonResult.class);
                        // Only status 200 persists the choice and reloads; any other status leaves
                        // everything unchanged.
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
                    }

                });
    }

    /**
     * Checks the entry whose id equals defaultBookId and unchecks the rest. If none matches, it
     * checks the last entry, e.g. books [A, B, modify] with default C ends with modify checked.
     * Callers reach this only after dealConfiguration appended the custom entry, so the list is
     * not empty.
     */
    private void initDropdata() {
        boolean isSelect = false;
        for (CheckEntity book : books) {
            String bid = book.getId();
            if (TextUtils.equals(defaultBookId, bid)) {
                book.setCheck(true);
                isSelect = true;
            } else {
                book.setCheck(false);
            }
        }
        if (!isSelect) {
            books.get(books.size() - 1).setCheck(true);
        }
        initDatas(defaultBookId);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back switches the host to fragment 1 without writing the current selection.
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no configured books yet there is nothing to drop down, so the user is sent
                // to add books.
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
                if (entity != null) {
                    String bookid = entity.getId();
                    String name = entity.getNickName();
                    // Entries with an empty id are ignored.
                    if (!TextUtils.isEmpty(bookid)) {
                        if (TextUtils.equals(bookid, "modify")) {
                            jumpTo("AddCollectFragment");
                        } else {
                            setConfig(bookid, name);
                        }
                    }
                }
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Each tap toggles one chapter. tagIds is then rebuilt from every checked row in
                // list order, e.g. rows 2 and 5 checked give [id2, id5], so it always mirrors the
                // checks.
                if (o instanceof BookContent) {
                    BookContent data = (BookContent) o;
                    tagIds.clear();
                    data.setCheck(!data.isCheck());

                    //所有的数据checked以后，需要重新进行一次for#获取
                    BookContent item;
                    for (int i = 0; i < datafst.size(); i++) {
                        item = datafst.get(i);
                        if (item.isCheck()) {
                            tagIds.add(item.getId());
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Tapping the loader's hint also leads to adding books.
        loading.setHintClick(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                jumpTo("AddCollectFragment");
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把选中的章节按当前教材存入考试配置
                if (!tagIds.isEmpty()) {
                    // Copies tagIds so that later taps do not alter the stored list. An empty
                    // selection stores an empty list, which replaces any earlier selection for
                    // this book.
                    List<String> collects = new ArrayList<>();
                    collects.addAll(tagIds);
                    HashMap<String, List<String>> ids = act.getExamPublicEntity().getEPTagIds();
                    ids.put(defaultBookId, collects);
                } else {
                    List<String> collects = new ArrayList<>();
                    HashMap<String, List<String>> ids = act.getExamPublicEntity().getEPTagIds();
                    ids.put(defaultBookId, collects);
                }
                act.switchFragment(1);
            }
        });
    }

    private void initDatas(String id) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // No usable book id means no request, only the no-data view.
        if (TextUtils.isEmpty(id) || TextUtils.equals("please", id)) {
            loading.showNoData();
            return;
        }
        loading.show();
        String url = "https://www.edu-app.example/api/teacher/getBookTagContent?tagId=" + id;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean error = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (error) {
                            loading.cancle();
                            return;
                        }
                        try {
                            List<BookContent> list = Convert.jsonToList(body, BookContent[].class);
                            // A null or unparsable result ends in the catch, which only hides the
                            // loader.
                            if (list.size() > 0) {
                                // Old chapters and ticks are cleared only when new chapters
                                // arrive; an empty reply leaves the previous rows in place.
                                datafst.clear();
                                tagIds.clear();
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

    private void initTitle(List<BookContent> list) {
        // The first chapter supplies the subject and the header title.
        String subject = list.get(0).getSubject();
        String title = list.get(0).getName();
        tv_title.setText(title);
        //是指针，可以直接更改model里的一些东西
        ExamPublicEntity model = act.getExamPublicEntity();
        // When the entity has no subject yet, it simply takes this one and no chapter ids are
        // cleared.
        if (!TextUtils.isEmpty(subject) && model != null) {
            if (!TextUtils.isEmpty(model.getEPSubject()) && !TextUtils.equals(subject, model.getEPSubject())) {
                //学科变化时清空已选章节
                model.getEPTagIds().clear();
            }
            model.setEPSubject(subject);
        }

        // Level-1 rows get position 0 and reset the counter, level-2 rows are numbered 1, 2, …
        // under their level-1, and deeper rows keep their own position. For example, levels
        // 1,2,2,3,1,2 give 0,1,2,(unchanged),0,1. Levels below 1 are not added.
        int checkTag = 1;
        for (BookContent bc : list) {
            if (bc.getLevel().intValue() == 1) {
                bc.setPosition(0);
                datafst.add(bc);//一级标题
                checkTag = 1;
            } else if (bc.getLevel().intValue() == 2) {
                bc.setPosition(checkTag);
                datafst.add(bc);//二级
                checkTag++;
            } else if (bc.getLevel().intValue() >= 3) {
                datafst.add(bc);//三级
            }
        }
        adapter.setDatas(datafst);
        // The loader is hidden only after the adapter has the full list.
        loading.cancle();
    }

    /**
     * Opens MeCommonActivity and passes the fragment name in the "fragment" extra.
     */
    private void jumpTo(String fragment) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment", fragment);
        mContext.startActivity(intent);
    }

    /**
     * Shows the loader and blanks the title until initTitle sets the new book's title.
     */
    private void initPlaceHolder() {
        loading.show();
        tv_title.setText("");
    }

    /**
     * Shown whenever no usable default book can be found or the server calls fail.
     */
    private void initSetDefault() {
        tv_title.setText("");
        loading.showHint("请先设置默认教材");
    }

}
