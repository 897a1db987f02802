/*
 * Shows a student's practice screen: the chapters of a chosen textbook, a way to pick one chapter
 * and start a challenge, and challenge statistics. On each resume the fragment first asks the
 * server whether an unfinished challenge exists. If one does, the loading view offers to continue
 * it by recordId. Otherwise the configured textbooks are fetched, a default book is chosen or
 * saved, and its contents are flattened into datafst for the adapter. The books list feeds the
 * drop-down switcher, and book changes can also arrive as EventBus MaterialEvents between
 * registration in initView and onDestroy. defaultBookId is shared by all these paths and is kept
 * in step with the "DefaultMaterial" preference.
 */
package com.mireto.student.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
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
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.student.activity.StuChallengeActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.adapter.StuCBookAdapter;
import com.mireto.student.entity.ChallengeRecord;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.StuChallengeStatics;
import com.mireto.student.entity.SubjectTag;
import com.mireto.student.view.DropStudyView;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuChallengeFragment extends Fragment {
    private View view;
    private LinearLayout ll_headview, ll_topWindow;
    private TextView tv_title, tv_right, tv_topTitle;
    private TextView tv_submit, tv_num, tv_rightPercent;
    private ListView listView;
    private StuCBookAdapter adapter;
    private DropStudyView dropPop;
    /**
     * Flattened chapter rows of the current book, shared by reference with the adapter; initTitle
     * refills it and the selection callback toggles its check flags.
     */
    private List<BookContent> datafst = new ArrayList<>();
    /**
     * Ids of the chapters chosen for the challenge; the selection callback keeps at most one, and
     * the submit button joins them with commas.
     */
    private List<String> bookIds = new ArrayList<>();
    private Activity act;
    private Context mContext;
    private ImageView imv_back;
    private LoadingHintView loading;
    private String defaultBookId;//默认教材信息
    /**
     * Switcher entries, passed by reference to dropPop and rebuilt in dealConfiguration, which
     * appends the "modify" entry last.
     */
    private List<CheckEntity> books = new ArrayList<>();
    /**
     * Id of the unfinished challenge reported by the server, or null when there is none; the
     * loading hint's click handler uses it to choose between continuing and opening settings.
     */
    public String recordId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
        mContext = context;
    }

    /**
     * 页面恢复时重新检查
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a challenge or from the settings screen
        // re-checks for an unfinished challenge and reloads the content.
        getExistChallenge();//检查是否存在挑战
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field and returned on later calls, so initView, and
        // with it EventBus registration, runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_stu_challenge, container, false);
            initView();
        }
        return view;
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEvent(final MaterialEvent event) {
        String bookId = event.getBookId();
        // The id is stored even when empty; later, initConfigurate and dealConfiguration treat
        // empty or "please" as having no default.
        defaultBookId = bookId;
        if (!TextUtils.isEmpty(bookId)) {
            initPlaceHolder();
            initDatas(bookId);
            //处理图书默认展示
            for (CheckEntity item : books) {
                item.setCheck(false);
            }
            if (tv_topTitle != null) tv_topTitle.setText(event.getBookName());
            try {
                books.get(books.size() - 1).setCheck(true);
                dropPop.setDatas(books);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_stu_challenge);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("同步练习");
        tv_right.setText("切换");

        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        // The back arrow is shown only when hosted by StuHWGeneralActivity; in other hosts it
        // keeps the layout's visibility.
        if (act instanceof StuHWGeneralActivity) imv_back.setVisibility(View.VISIBLE);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        listView = view.findViewById(R.id.edu_f_stu_challenge_list);
        adapter = new StuCBookAdapter(mContext, datafst);
        listView.setAdapter(adapter);

        //其他初始化
        ll_topWindow = view.findViewById(R.id.edu_f_stu_topwindow);
        tv_topTitle = view.findViewById(R.id.edu_f_challenge_title);
        loading = view.findViewById(R.id.edu_f_challenge_loadinghint);
        tv_submit = view.findViewById(R.id.edu_f_stu_challenge_submit);
        tv_num = view.findViewById(R.id.edu_f_challenge_num);
        tv_rightPercent = view.findViewById(R.id.edu_f_challenge_rightpercent);

        defaultBookId = SharedPreferencesUtil.getString(mContext, "DefaultMaterial");
        // Only index 0 (colorPrimary) is read, with green as the fallback when the theme leaves it
        // unset; the TypedArray is recycled right after.
        TypedArray ta = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int color = ta.getColor(0, Color.GREEN);
        ta.recycle();
        // dropPop receives the same books instance, and later setDatas calls refresh what it
        // shows.
        dropPop = new DropStudyView(act, books, color);
        dropPop.setWidth(180);

        // Undone in onDestroy; statistics are fetched once here, not on every resume.
        EventBus.getDefault().register(this);
        getStats();
        setClick();
    }

    private void setClick() {
        //返回按钮
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               act.finish();
            }
        });
        //切换书本
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no configured books the button opens the settings screen directly instead
                // of an empty popup.
                if (books.isEmpty()) jumpTo("AddCollectFragment");
                else dropPop.showAsDropRight(v);
            }
        });

        //点击切换事件
        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity check) {
                if (check != null) {
                    String bookId = check.getId();
                    String bookName = check.getNickName();
                    if (!TextUtils.isEmpty(bookId)) {
                        // "modify" is the entry appended in dealConfiguration. Any other id is
                        // saved as the default through setConfig, which reloads the chapters when
                        // the save succeeds.
                        if (TextUtils.equals(bookId, "modify")){
                            jumpTo("AddCollectFragment");
                        }else {
                            setConfig(bookId,bookName);
                        }
                    }
                }
            }
        });

        //做挑战选择
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object arg) {
                if (arg instanceof BookContent) {
                    BookContent book = (BookContent) arg;
                    // The previous choice is always cleared first, so only one chapter is kept. A
                    // chapter with zero questions only shows a toast and leaves bookIds empty.
                    bookIds.clear();
                    if (book.getCount() != 0) {
                        for (int i = 0; i < datafst.size(); i++)
                            datafst.get(i).setCheck(false);
                        book.setCheck(true);
                        bookIds.add(book.getId());
                    } else {
                        ToastUtil.showShortToast("该章节没题目哦！");
                    }
                    adapter.setDatas(datafst);
                }
            }
        });

        //顶部跳转事件
        ll_topWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only acts inside StuHWGeneralActivity; in any other host the tap does
                // nothing.
                if (act instanceof StuHWGeneralActivity) ((StuHWGeneralActivity) act).switchFragment(6);
            }
        });
        //跳转设置教材
        tv_topTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("AddCollectFragment");
            }
        });

        loading.setHintClick(new TextCallBackListener() {
            @Override
            public void onSuccess(Object arg) {
                // With no unfinished record, the hint asks for textbook setup, so the tap opens
                // settings; otherwise it reopens StuChallengeActivity with that recordId.
                if (TextUtils.isEmpty(recordId)) jumpTo("AddCollectFragment");
                else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, StuChallengeActivity.class);
                    intent.putExtra("recordId", recordId);
                    mContext.startActivity(intent);
                }
            }
        });
        //开始挑战
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each id is added with a trailing comma and the last comma is cut off, so
                // ["a","b"] becomes "a,b," and then "a,b". An empty string means nothing was
                // selected.
                String ids = "";
                for (String id : bookIds) ids += id + ",";
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids.substring(0, ids.length() - 1);
                    Intent intent = new Intent();
                    intent.setClass(mContext, StuChallengeActivity.class);
                    intent.putExtra("bookIds", ids);
                    mContext.startActivity(intent);
                } else ToastUtil.showShortToast("请选择章节");
            }
        });
    }

    /**
     * 检查是否存在未完成挑战
     */
    private void getExistChallenge() {
        // Going offline returns without touching recordId or the loading view, so whatever was
        // shown stays.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.eduplatform.example/api/challenge/getExistChallenge";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new AbsCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Any non-empty body counts as an unfinished challenge and is parsed as a
                        // ChallengeRecord. An empty body clears recordId and continues with the
                        // textbook configuration chain.
                        if (!TextUtils.isEmpty(json)) {
                            loading.showHint("尚有未完成挑战，请继续挑战");
                            String result = json.toString();
                            ChallengeRecord record = Convert.fromJson(result, ChallengeRecord.class);
                            recordId = record.getId();
                        } else {
                            recordId = null;
                            initConfigurate();
                        }
                    }

                    @Override
                    public String convertResponse(okhttp3.Response sresponse) throws Throwable {
                        sresponse.body();
                        return sresponse.body().string();
                    }
                });
    }

    /**
     * 设置书籍信息
     */
    private void initConfigurate() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored userId nothing is requested, and the loading view stays as it was.
        if (TextUtils.isEmpty(userId)) return;
        String url = "https://www.eduplatform.example/api/teacher/books/default/dispatch";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A reported error falls back to the prompt to set a default textbook.
                        boolean checkError = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (checkError) {
                            initSetDefault();
                            return;
                        }
                        List<ConfigureBook> configList = Convert.jsonToList(json, ConfigureBook[].class);
                        if (configList == null || configList.isEmpty()) {
                            // With no server configuration, the stored default is loaded if there
                            // is one; "please" is handled the same as empty.
                            if (TextUtils.isEmpty(defaultBookId) || TextUtils.equals("please", defaultBookId)) {
                                initSetDefault();//无默认数据设置
                                return;
                            } else initDatas(defaultBookId);
                        } else dealConfiguration(configList);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        initSetDefault();
                    }
                });
    }

    /**
     * 处理接口返回的配置信息
     */
    private void dealConfiguration(List<ConfigureBook> configList) {
        // Builds one switcher entry per configuration. The id and type come from the book tag. The
        // label is "subject(publisherclass)" when both tags exist, for example "S", "P", "C" gives
        // "S(PC)", and otherwise the subject name alone.
        books.clear();
        for (ConfigureBook item : configList) {
            String id = "", nickName = "", type = "";
            if (item.getBookTag() != null) {
                id = item.getBookTag().getId();
                type = item.getBookTag().getName();
            }
            SubjectTag subject = item.getSubjectTag();
            if (subject != null) {
                if (item.getPublisherTag() != null && item.getClassTag() != null)
                    nickName = subject.getName() + "(" + item.getPublisherTag().getName() + item.getClassTag().getName() + ")";
                else nickName = subject.getName();
            }
            CheckEntity book = new CheckEntity(id, nickName, type);
            books.add(book);
        }
        CheckEntity checkEntity = new CheckEntity("modify", "自定义", "");
        books.add(checkEntity);
        // Without a usable default, the first configuration's book becomes the default through
        // setConfig. configList is non-empty here because the caller checked it.
        if (TextUtils.isEmpty(defaultBookId) || TextUtils.equals("please", defaultBookId)) {
            String bookId = "";
            String bookName = "";
            if (configList.get(0).getBookTag() != null) {
                bookId = configList.get(0).getBookTag().getId();
                bookName = configList.get(0).getBookTag().getName();
            }
            if (!TextUtils.isEmpty(bookId)) {
                setConfig(bookId, bookName);
            } else {
                initSetDefault();//无默认数据设置
            }
        } else {
            initDropdata();
        }
        // setConfig only starts an asynchronous save, so the popup gets the entries now, and
        // setConfig's success handler pushes the updated checks again.
        dropPop.setDatas(books);
    }

    /**
     * 弹框选中处理
     */
    private void initDropdata() {
        // Checks the entry whose id equals defaultBookId and unchecks the rest. If none matches,
        // the last entry is checked. books must be non-empty, or get(size - 1) throws.
        boolean has = false;
        for (CheckEntity item : books) {
            String itemId = item.getId();
            if (TextUtils.equals(defaultBookId, itemId)) {
                item.setCheck(true);
                has = true;
            } else item.setCheck(false);
        }
        if (!has)  {
            books.get(books.size() - 1).setCheck(true);
        }
        // The chapters of defaultBookId are loaded even when no entry matched it.
        initDatas(defaultBookId);
    }
    /**
     * 设置显示指定教材
     * @param bookId
     * @param bookName
     */
    private void setConfig(final String bookId, final String bookName) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // EloadingDialog is cancelled on every exit path of this method: offline, reported
            // error, success and network error.
            EloadingDialog.cancle();
            return;
        }
        BookModel model = new BookModel(bookId, bookName);
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String bookModel = gs.toJson(model);
        String url = "https://www.eduplatform.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        params.put("enName", "DefaultBook", new boolean[0]);
        params.put("value", bookModel, new boolean[0]);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean checkError = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (checkError) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 persists the choice. Both preferences and defaultBookId
                        // are updated before initDropdata, which reads defaultBookId.
                        if (result != null && result.getStatus() == 200) {
                            SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                            SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
                            defaultBookId = bookId;
                            initDropdata();
                            dropPop.setDatas(books);
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network error leaves the stored default unchanged and shows the prompt
                        // to set a default textbook.
                        initSetDefault();
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * 初始化数据
     */
    private void initDatas(String bookId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // A missing default or "please" shows the no-data state without any request.
        if (TextUtils.isEmpty(bookId) || TextUtils.equals("please",bookId) ){
            loading.showNoData();
        }else {
            loading.show();
            // bookId is appended to the query string as is.
            String url = "https://www.eduplatform.example/api/teacher/getBookTagContent?tagId=" + bookId;
            OkGo.<String>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean checkError = ConnectUtil.checkError(mContext, json, "请求失败");
                            if (checkError) {
                                loading.cancle();
                                return;
                            }
                            try {
                                List<BookContent> temp = Convert.jsonToList(json, BookContent[].class);
                                // A non-empty result clears both lists, so any earlier chapter
                                // choice is dropped before initTitle rebuilds the rows. Any
                                // exception, including a null list, is caught and only hides the
                                // loading view.
                                if (temp.size() > 0) {
                                    datafst.clear();
                                    bookIds.clear();
                                    initTitle(temp);
                                } else loading.showNoData();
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
    }
    /**
     * 挑战统计
     */
    private void getStats() {
        String url = "https://www.eduplatform.example/api/statistics/getChallengeRightPercentStatistics";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean checkError = ConnectUtil.checkError(mContext, json, "请求失败");
                        // On a reported error the counters keep their previous text.
                        if (checkError) return;
                        try {
                            StuChallengeStatics data = Convert.fromJson(json, StuChallengeStatics.class);
                            if (data != null) {
                                // The count is concatenated with "" to make a String, because
                                // setText with an int would be treated as a string resource id.
                                tv_num.setText(data.getCount() + "");
                                tv_rightPercent.setText(data.getRightPercent());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //设置显示标题
    private void initTitle(List<BookContent> temp) {
        // The first item's name becomes the title; callers pass a non-empty list. Level-1 items
        // get position 0 and reset the counter, level-2 items are numbered 1, 2, 3 under their
        // level-1 parent, level 3 and deeper keep their own position, and any other level is
        // dropped. For example, levels 1,2,2,1,2 get positions 0,1,2,0,1.
        String title = temp.get(0).getName();
        tv_topTitle.setText(title);
        int position = 1;
        for (BookContent item : temp) {
            if (item.getLevel() == 1) {
                item.setPosition(0);
                position = 1;
                datafst.add(item);
            } else if (item.getLevel() == 2) {
                item.setPosition(position);
                datafst.add(item);
                position++;
            } else if (item.getLevel() >= 3) {
                datafst.add(item);
            }
        }
        adapter.setDatas(datafst);
        loading.cancle();
    }

    //跳转
    private void jumpTo(String flag) {
        // MeCommonActivity receives the flag in the "fragment" extra.
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment", flag);
        mContext.startActivity(intent);
    }

    //解绑事件 与EventBus相关
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initView. It is done here rather than in onDestroyView
        // because the view is cached for the fragment's whole life.
        EventBus.getDefault().unregister(this);
    }

    //显示加载占位
    private void initPlaceHolder() {
        // Used before loading a new book so the old title does not stay visible while the request
        // runs.
        loading.show();
        tv_topTitle.setText("");
    }

    //提示先设置默认教材
    private void initSetDefault() {
        // Clears the title and shows the setup prompt; while recordId is empty, tapping the hint
        // opens the settings screen.
        tv_topTitle.setText("");
        loading.showHint("请先设置默认教材");
    }
}
