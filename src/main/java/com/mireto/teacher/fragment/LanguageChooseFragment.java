/*
 * Shows the contents of a teacher's current textbook as a list and lets the teacher switch
 * textbooks from a drop-down. On creation it shows the stored default textbook name, fetches the
 * teacher's configured textbooks and builds the drop-down entries with a trailing custom entry. It
 * then loads the chosen textbook's contents into the list. Picking an entry posts it to the server
 * as the personal default, saves it locally and reloads; a MaterialEvent reloads for another
 * textbook without saving it. Per-row selection counts come from the host HomeWorkCommonActivity's
 * check map and are applied again whenever the fragment is shown.
 */
package com.mireto.teacher.fragment;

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
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.RefreshAssignEvent;
import com.mireto.student.entity.SubjectTag;
import com.mireto.student.view.DropStudyView;
import com.mireto.teacher.activity.HomeWorkCommonActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.LanguageChooseAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AssignmentModel;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanguageChooseFragment extends Fragment {
    private LoadingHintView mRefreshDialog;
    private HomeWorkCommonActivity act;
    /**
     * Flattened content rows shown by lv_first; the adapter is built over this same list, and
     * initTitle clears and refills it.
     */
    private List<BookContent> datafst = new ArrayList<>();
    /**
     * Drop-down entries: after dealConfiguration, one per configured textbook plus a final entry
     * with id "modify"; dropPop is given this list and refreshed with setDatas after each rebuild.
     */
    private List<CheckEntity> books = new ArrayList<>();
    private LanguageChooseAdapter adapter;
    private Context mContext;
    private View view;
    private ListView lv_first;
    private ImageView imv_back;
    private TextView tv_right, tv_title;
    private DropStudyView dropPop;
    private LinearLayout ll_bottom;
    /**
     * Id of the textbook whose contents are shown, starting from the "DefaultMaterial" preference;
     * an empty value or the literal "please" is treated as having no default.
     */
    private String defaultBookId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setChoose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEvent(MaterialEvent event) {
        String bookId = event.getBookId();
        defaultBookId = bookId;
        if (!TextUtils.isEmpty(bookId)) {
            initPlaceHolder();
            initDatas(bookId);

            // Every check is cleared and only the last entry is marked, which is the custom entry
            // when books was built by dealConfiguration; the event's id is not matched against the
            // entries.
            for (CheckEntity entity : books) {
                entity.setCheck(false);
            }
            if (null != tv_title) {
                tv_title.setText(event.getBookName());
            }
            //列表为空时会越界，此处捕获异常
            try {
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
        // The host must be a HomeWorkCommonActivity, or this cast throws at attach time.
        act = (HomeWorkCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so initView runs only once per instance; running
        // it again would register with EventBus twice, which EventBus rejects with an exception.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_language_choose, container, false);
            initView();
        }
        return view;

    }


    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_lan_choose_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("");
        tv_right.setText("切换教材");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);

       StatusBarUtil.setPaddingSmart(mContext,ll_headview);

        mRefreshDialog = view.findViewById(R.id.edu_f_lan_choose_loading);
        lv_first = (ListView) view.findViewById(R.id.edu_f_lan_choose_fstlist);
        adapter = new LanguageChooseAdapter(mContext, datafst);
        lv_first.setAdapter(adapter);
        ll_bottom = view.findViewById(R.id.edu_f_language_ll_bottom);
        ll_bottom.setVisibility(View.GONE);


        // The stored id and name let the title appear before any network reply arrives.
        defaultBookId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
        String DefaultMaterialName = SharedPreferencesUtil.getString(mContext, "DefaultMaterialName");
        if (!TextUtils.isEmpty(DefaultMaterialName)) {
            tv_title.setText(DefaultMaterialName);
        }

        //获取ColorPrimary颜色
        int defaultColor = 0xFF00FF00;//默认为绿色
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary,R.attr.appbglight});
        // Only index 0, colorPrimary, is read; if the theme does not define it, the green fallback
        // is used.
        int backgroundColor = typedArray.getColor(0, defaultColor);
        typedArray.recycle();
        dropPop = new DropStudyView(act, books, backgroundColor);
        dropPop.setWidth(180);
        // Registration comes after dropPop is built because onBookEvent calls dropPop.setDatas.
        EventBus.getDefault().register(this);

        // initConfigurate is asynchronous, so setClick runs before any reply arrives.
        initConfigurate();
        setClick();

    }

    /**
     * Outcomes: no network or no stored userId leaves the screen as it is; a server error flag or
     * a failed request shows the set-default hint; an empty result loads the stored default if one
     * exists, otherwise it shows the hint; any other result goes to dealConfiguration.
     */
    private void initConfigurate() {
        //判断网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String url = "https://www.edu-app.example/api/teacher/books/default/dispatch";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            initSetDefault();
                            return;
                        }

                        List<ConfigureBook> bookList = Convert.jsonToList(json, ConfigureBook[].class);
                        if (bookList == null || bookList.isEmpty()) {

                            // "please" counts the same as an empty id.
                            if (TextUtils.isEmpty(defaultBookId) || TextUtils.equals("please", defaultBookId)) {
                                initSetDefault();
                            }else {
                                initDatas(defaultBookId);
                            }

                            return;
                        }

                        dealConfiguration(bookList);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        initSetDefault();
                    }
                });
    }

    /**
     * 处理老师配置内容
     * @param bookList
     */
    private void dealConfiguration(List<ConfigureBook> bookList) {
        // Rebuilds the entries from scratch; a missing book tag leaves the id and book name empty,
        // and a missing subject tag leaves the subject name empty.
        books.clear();
        for (ConfigureBook book : bookList) {
            String bookId = "";
            String subjectName = "";
            String bookName = "";
            if(book.getBookTag()!=null) {
                bookId = book.getBookTag().getId();
                bookName = book.getBookTag().getName();
            }
            SubjectTag subjectTag = book.getSubjectTag();
            if (subjectTag != null) {
                //如果出版社教材名都有则名称为课本/出版社/教材名
                if (book.getPublisherTag() != null && book.getClassTag() != null) {
                    // No separator is inserted between the publisher and class names: subject
                    // "Math", publisher "P" and class "G3" give "Math(PG3)".
                    subjectName = subjectTag.getName() + "(" + book.getPublisherTag().getName() + book.getClassTag().getName() + ")";
                } else {
                    //如果没有就为课本名
                    subjectName = subjectTag.getName();
                }
            }
            books.add(new CheckEntity(bookId, subjectName, bookName));
        }
        //添加自定义选项
        books.add(new CheckEntity("modify", "自定义", ""));

        // With no usable default, the first configured textbook becomes the default through
        // setConfig, and its contents load only after the server confirms. If that first entry has
        // no id, the hint is shown even when later entries have ids.
        if (TextUtils.isEmpty(defaultBookId) || TextUtils.equals("please", defaultBookId)) {
            String bookId = "";
            String bookName = "";
            if(bookList.get(0).getBookTag()!=null) {
                bookId = bookList.get(0).getBookTag().getId();
                bookName = bookList.get(0).getBookTag().getName();
            }
            if (!TextUtils.isEmpty(bookId)) {
                //设置第一个为自己的默认课本
                setConfig(bookId,bookName);
            } else {
                initSetDefault();
            }

        } else {
            initDropdata();
        }
        // In the setConfig path the checks are still unset at this point; setConfig's success
        // handler marks them and pushes the entries again.
        dropPop.setDatas(books);
    }

    /**
     * 设置个人配置教材
     * @param bookId
     * @param bookName
     */
    private void setConfig(final String bookId,final String bookName) {
        // Sends the choice under the config name "DefaultBook" with a JSON value. Local state
        // changes only on status 200. A transport error shows the set-default hint, while an error
        // flag or any other status leaves everything unchanged.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        BookModel book = new BookModel(bookId,bookName);
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String json = gs.toJson(book);
        String url = "https://www.edu-app.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        params.put("enName", "DefaultBook");
        params.put("value", json);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }

                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        if (result != null) {
                            if (result.getStatus() == 200) {
                                // These are the same preference keys initView reads, so the choice
                                // survives a restart of the screen.
                                SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                                SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
                                defaultBookId = bookId;
                                initDropdata();
                                dropPop.setDatas(books);
                            }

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
     * 设置下拉列表
     */
    private void initDropdata() {

        // Checks only the entry whose id equals defaultBookId. If none matches, the last entry is
        // checked instead, and the contents of defaultBookId are loaded in either case.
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


    private void initDatas(String bookId) {
        // Without a network, the toast is shown and the current rows stay. An empty id shows the
        // no-data state instead of sending a request.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(bookId)) {
            mRefreshDialog.showNoData();
            return;
        }

        mRefreshDialog.show();
        String url = "https://www.edu-app.example/api/teacher/getBookTagContent";
        // The textbook id is passed as the tagId query parameter.
        OkGo.<String>get(url + "?tagId=" + bookId).cacheKey("LanguageChooseFragment_bookcontent" + bookId).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        final String json = response.body();
                        //判断错误
                        boolean result = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (result) {
                            mRefreshDialog.cancle();
                            return;
                        }

                        try {
                            // Any parse failure, including a null list, ends in the catch, which
                            // only dismisses the loader and keeps the old rows.
                            List<BookContent> list = Convert.jsonToList(json, BookContent[].class);
                            if (list.size() > 0) {
                                // Rows are cleared only when the new result is non-empty, so an
                                // empty result leaves the old rows behind the no-data view.
                                datafst.clear();
                                initTitle(list);
                            } else {
                                mRefreshDialog.showNoData();
                            }
                        } catch (Exception e) {
                            mRefreshDialog.cancle();
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mRefreshDialog.cancle();
                    }
                });

    }


    private void initTitle(List<BookContent> list) {
        // The first row supplies both the subject and the title shown in the header.
        String subject = list.get(0).getSubject();
        String title = list.get(0).getName();
        tv_title.setText(title);

        // If the assignment being built already has a different, non-empty subject, the activity's
        // check map and question ids are cleared and RefreshAssignEvent is posted, so selections
        // from the old subject are dropped. On the first load only the subject is recorded.
        AssignmentModel model = act.getAssignmentModel();
        if (!TextUtils.isEmpty(subject)&&model!=null) {
            if(!TextUtils.isEmpty(model.getSubject())) {
                if (!TextUtils.equals(subject, model.getSubject())) {
                    act.getCheckMap().clear();
                    model.getqIds().clear();
                    EventBus.getDefault().post(new RefreshAssignEvent(true));
                }
            }
            model.setSubject(subject);
        }
        // Level 1 rows get position 0 and restart the counter, level 2 rows are numbered from 1
        // under their level 1 row, and level 3 or deeper rows keep their own position. Levels
        // 1,2,2,3,1,2 give 0,1,2,unchanged,0,1. Rows with a level below 1 are skipped.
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

        //更改教材，刷新数据
        adapter.setDatas(datafst);
        //选中状态
        setChoose();

        mRefreshDialog.cancle();
    }

    private void setClick() {

        // Back returns the host to its fragment index 1; onKeyDown does the same.
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dealConfiguration always adds the custom entry, so an empty list means the
                // configuration never loaded; the AddCollectFragment page is opened instead of an
                // empty drop-down.
                if (books.isEmpty()) {
                    jumpTo("AddCollectFragment");
                } else {
                    dropPop.showAsDropRight(view);
                }
            }
        });
        // The "modify" id marks the custom entry and opens AddCollectFragment; any other entry
        // becomes the new default through setConfig, and entries with an empty id are ignored.
        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                if (entity != null) {
                    String bookId = entity.getId();
                    String bookName = entity.getNickName();
                    if (!TextUtils.isEmpty(bookId)) {
                        if(TextUtils.equals(bookId,"modify")){
                            jumpTo("AddCollectFragment");
                        }else {
                            setConfig(bookId, bookName);
                        }
                    }
                }
            }
        });

        lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only rows with a non-zero count open fragment index 5; the row's id becomes the
                // activity's tag id, which setChoose later matches.
                BookContent e = datafst.get(position);
                if (e.getCount() != 0) {
                    act.switchFragment(5);
                    act.setTagId(e.getId());
                }
            }
        });

    }


    public void onKeyDown() {
        act.switchFragment(1);
    }

    private void jumpTo(String fragment) {
        // MeCommonActivity receives the page name in the "fragment" extra.
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment", fragment);
        mContext.startActivity(intent);
    }


    private void setChoose() {
        // Only the row whose id equals the activity's current tag id is updated, taking its count
        // from the map, or 0 when the map has no entry; other rows keep their counts.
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
     * 设置loading时的样式（占位符）
     */
    private void initPlaceHolder() {
        //显示动画
        mRefreshDialog.show();
        //设置标题为空
        tv_title.setText("");

    }


    /**
     * Blanks the title and shows the hint; tapping the hint opens AddCollectFragment. The existing
     * rows are left in datafst.
     */
    private void initSetDefault() {
        tv_title.setText("");
        mRefreshDialog.showHint("请先设置默认教材");
        mRefreshDialog.setHintClick(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                jumpTo("AddCollectFragment");

            }
        });
    }


}
