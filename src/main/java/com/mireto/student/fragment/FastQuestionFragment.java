/*
 * Lets the user pick a textbook, tick items from its content list, and store the ticked ids in the
 * host activity's assignment model. On the first view creation it reads the saved default book and
 * fetches the user's configured books into a drop-down that ends with a custom entry. It then
 * loads the content of the default book. Picking a book in the drop-down first saves it as the
 * default on the server, and content reloads only after that succeeds. A MaterialEvent on the
 * EventBus switches the book directly. Ticked ids collect in tagIds and are copied into the model
 * under defaultBookId when the user submits.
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
import com.mireto.student.entity.RefreshAssignEvent;
import com.mireto.student.entity.SubjectTag;
import com.mireto.student.view.DropStudyView;
import com.mireto.teacher.activity.HomeWorkCommonActivity;
import com.mireto.teacher.activity.MeCommonActivity;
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

public class FastQuestionFragment extends Fragment {

    private View view;
    private LinearLayout ll_headview;
    private TextView tv_title;
    private TextView tv_right;
    private ImageView imv_back;
    private Context mContext;
    private ListView listView;
    private StuCBookAdapter adapter;
    /**
     * Rows shown in the list, flattened from the server response; this same list was handed to the
     * adapter, so it is cleared and refilled in place.
     */
    private List<BookContent> datafst = new ArrayList<>();

    private TextView tv_submit;//提交
    /**
     * Ids of the rows currently ticked, in list order; rebuilt on every tap and cleared when a
     * non-empty content list arrives.
     */
    private List<String> tagIds = new ArrayList<>();
    private HomeWorkCommonActivity act;

    private DropStudyView dropPop;
    /**
     * After dealConfiguration, the last entry is the "modify" custom item, which is marked when no
     * configured book matches.
     */
    private List<CheckEntity> books = new ArrayList<>();//下拉课本集合
    /**
     * Book whose content is shown, also the key under which submitted ids are stored; an empty
     * value or "please" counts as no usable default.
     */
    private String defaultBookId;//默认的课本tagId
    private LoadingHintView loading;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be HomeWorkCommonActivity, whose switchFragment and
        // getAssignmentModel are called later.
        act = (HomeWorkCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across onCreateView calls, so initView and its EventBus registration
        // run once per fragment instance, which matches the single unregister in onDestroy.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_fast_question, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEvent(MaterialEvent event){
        // Switches to the book named by the event without saving it on the server, unlike a
        // drop-down choice. defaultBookId is replaced before the empty check, so an empty id still
        // clears it. In the drop-down only the last entry ends up marked.
        String bookId = event.getBookId();
        defaultBookId = bookId;
        if (!TextUtils.isEmpty(bookId)){
            initPlaceHolder();
            initDatas(bookId);
            for (CheckEntity entity : books) {
                entity.setCheck(false);
            }
            if (tv_title != null){
                tv_title.setText(event.getBookName());
            }
            // With an empty books list, get(-1) throws here and the drop-down is left unchanged.
            try {
                books.get(books.size() - 1).setCheck(true);
                dropPop.setDatas(books);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_stu_challenge);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("");
        tv_right.setText("切换教材");

        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);

        listView = view.findViewById(R.id.edu_f_fast_question_list);
        adapter = new StuCBookAdapter(mContext, datafst);
        listView.setAdapter(adapter);

        loading = view.findViewById(R.id.edu_f_challenge_loadinghint);
        tv_submit = view.findViewById(R.id.edu_f_public_submit);

        // Both values are written by setConfig after a successful save; the name gives an
        // immediate title before content loads.
        defaultBookId = SharedPreferencesUtil.getString(mContext,"DefaultMaterial");
        String DefaultMaterialName = SharedPreferencesUtil.getString(mContext, "DefaultMaterialName");
        if (!TextUtils.isEmpty(DefaultMaterialName)){
            tv_title.setText(DefaultMaterialName);
        }
        // Only index 0 (colorPrimary) is read, with green as the fallback; recycle must come after
        // the read because it returns the array to the system.
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary,R.attr.appbglight});
        int pressColor = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();

        dropPop = new DropStudyView(act, books,pressColor);
        dropPop.setWidth(180);

        EventBus.getDefault().register(this);
        initConfigurate();
        setClick();

    }

    //获取下拉列表课本配置信息
    private void initConfigurate() {
        // Without a network connection or a stored userId nothing is requested, and the screen
        // stays as initView left it.
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) return;
        String url = "https://www.edu-service.example/api/teacher/books/default/dispatch";
        // An error body or a failed request shows the set-a-default hint. An empty configuration
        // falls back to the locally saved default, or to the hint if there is none. Otherwise
        // dealConfiguration builds the drop-down.
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // A true result from checkError is treated as a failed response.
                boolean status = ConnectUtil.checkError(mContext, json, "请求失败");
                if (status) {
                    initSetDefault();
                    return;
                }
                // This local list shadows the books field; dealConfiguration copies its entries
                // into the field.
                List<ConfigureBook> books = Convert.jsonToList(json,ConfigureBook[].class);
                if (books == null || books.isEmpty()){
                    if (TextUtils.isEmpty(defaultBookId) || TextUtils.equals("please",defaultBookId)){
                        initSetDefault();
                    }else {
                        initDatas(defaultBookId);
                    }
                }else {
                    dealConfiguration(books);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                initSetDefault();//设置默认值
            }
        });
    }

    //处理课本配置信息
    private void dealConfiguration(List<ConfigureBook> book) {
        // Rebuilds the drop-down from scratch. The label is the subject plus "(publisher+class)"
        // when both tags exist: subject Math, publisher P and class Grade 3 give "Math(PGrade 3)".
        // If either tag is missing, only the subject is used, and with no subject the label is
        // empty. A missing book tag gives an empty id.
        books.clear();
        for (ConfigureBook b : book){
            String id = "";
            String name = "";
            String book_name = "";
            if (b.getBookTag() != null){
                id = b.getBookTag().getId();
                book_name = b.getBookTag().getName();
            }
            SubjectTag subjectTag = b.getSubjectTag();
            if (subjectTag != null){
                if (b.getPublisherTag() != null && b.getClassTag() != null){
                    name = subjectTag.getName() + "(" + b.getPublisherTag().getName() + b.getClassTag().getName() + ")";
                }else {
                    name = subjectTag.getName();
                }
            }
            books.add(new CheckEntity(id,name,book_name));
        }
        // Picking this trailing entry opens the custom textbook screen; onBookEvent and
        // initDropdata depend on it being last.
        CheckEntity checkEntity = new CheckEntity("modify", "自定义", "");
        books.add(checkEntity);
        //显示教材
        if (TextUtils.isEmpty(defaultBookId) || TextUtils.equals("please",defaultBookId)){
            String id = "";
            String name = "";
            if (book.get(0).getBookTag() != null){
                id = book.get(0).getBookTag().getId();
                name = book.get(0).getBookTag().getName();
            }
            if (!TextUtils.isEmpty(id)){
                setConfig(id,name);
            }else {
                initSetDefault();
            }
        }else {
            initDropdata();
        }
        // Pushed here as well so the popup has entries while setConfig is still pending; a
        // successful setConfig pushes again with the new check state.
        dropPop.setDatas(books);
    }

    //设置默认的课本设置
    private void setConfig(final String bookId,final String bookName){
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        BookModel model = new BookModel(bookId,bookName);
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String s = gs.toJson(model);
        String url = "https://www.edu-service.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        // The default is saved as the DefaultBook setting, with the book serialized as JSON in the
        // value parameter.
        params.put("enName","DefaultBook");
        params.put("value",s);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean status = ConnectUtil.checkError(mContext, json, "请求失败");
                if (status) return;
                CommonResult result = Convert.fromJson(json, CommonResult.class);
                // Only a body status of 200 commits the change to prefs, defaultBookId, the
                // selection and the content; any other status leaves all of them as they were.
                if (result != null && result.getStatus() == 200){
                    SharedPreferencesUtil.putString(mContext,"DefaultMaterial",bookId);//默认教材Id
                    SharedPreferencesUtil.putString(mContext,"DefaultMaterialName",bookName);//默认教材名称
                    defaultBookId = bookId;
                    initDropdata();
                    dropPop.setDatas(books);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                initSetDefault();//设置默认值
            }
        });
    }

    //处理下拉列表选中某个课本的刷新
    private void initDropdata() {
        // Marks each entry whose id equals defaultBookId and clears the rest. If none matches, the
        // last entry, the custom item, is marked instead. It then loads that book's content. It
        // needs books to be non-empty.
        boolean hasTrue = false;
        for (CheckEntity book : books) {
            String id = book.getId();
            if (TextUtils.equals(defaultBookId,id)){
                book.setCheck(true);
                hasTrue = true;
            }else {
                book.setCheck(false);
            }
        }
        if (!hasTrue){
            books.get(books.size() - 1).setCheck(true);
        }
        initDatas(defaultBookId);
    }

    private void setClick() {

        //后退
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the host to its fragment index 1 without storing the current ticks.
                act.switchFragment(1);
            }
        });
        //下拉配置列表
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty drop-down means no configuration was loaded, so the custom screen opens
                // instead of an empty popup.
                if (books.isEmpty()){
                    jumpTo("AddCollectFragment");
                }else {
                    dropPop.showAsDropRight(view);
                }
            }
        });
        //下拉列表选中响应事件
        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                if (entity != null){
                    String bookId = entity.getId();
                    String bookName = entity.getNickName();
                    if (!TextUtils.isEmpty(bookId)){
                        if (TextUtils.equals(bookId,"modify")){//跳转到自定义设置页面
                            jumpTo("AddCollectFragment");
                        }else {
                            // A real book is not loaded here; setConfig saves it first and reloads
                            // content only when the server succeeds.
                            setConfig(bookId,bookName);
                        }
                    }
                }
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {

                if (obj instanceof BookContent) {
                    BookContent b = (BookContent) obj;
                    // Toggles the tapped row, then rebuilds tagIds by scanning every row, so ids
                    // follow list order rather than tap order.
                    tagIds.clear();
                    b.setCheck(!b.isCheck());
                    for (int i = 0; i < datafst.size(); i++) {
                        BookContent bs = datafst.get(i);
                        if (bs.isCheck()) {
                            tagIds.add(bs.getId());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        });

        //添加自定义教材
        loading.setHintClick(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                jumpTo("AddCollectFragment");
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A copy is stored so that later clearing of tagIds leaves the submitted list
                // intact. It replaces any earlier entry for the same book and keeps the entries of
                // other books. With nothing ticked, the model is not touched.
                if (!tagIds.isEmpty()){
                    List<String> ids = new ArrayList<>();
                    ids.addAll(tagIds);
                    HashMap<String, List<String>> tagMaps = act.getAssignmentModel().getTagIds();
                    tagMaps.put(defaultBookId,ids);
                    EventBus.getDefault().post(new RefreshAssignEvent(true));
                }
                act.switchFragment(1);
            }
        });
    }

    private void initDatas(String bookId) {
        // The network check comes before the loading view is shown, so an offline call only shows
        // a toast.
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // An empty id or "please" shows the no-data state without sending a request.
        if (TextUtils.isEmpty(bookId) || TextUtils.equals("please",bookId)){
            loading.showNoData();
            return;
        }
        loading.show();
        String url = "https://www.edu-service.example/api/teacher/getBookTagContent" + "?tagId=" + bookId;
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean status = ConnectUtil.checkError(mContext, json, "请求失败");
                if (status){
                    loading.cancle();
                    return;
                }
                try {
                    List<BookContent> contents = Convert.jsonToList(json,BookContent[].class);
                    // An empty result keeps the rows and ticks already shown; only a non-empty one
                    // clears them before initTitle refills the list.
                    if (contents.size() > 0){
                        datafst.clear();
                        tagIds.clear();
                        initTitle(contents);
                    }else {
                        loading.showNoData();
                    }
                }catch (Exception e){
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

    private void initTitle(List<BookContent> contents){

        // The first item's name becomes the title and overrides any book name set earlier. If its
        // subject differs from the subject stored in the model, the ids stored for every book are
        // dropped and a refresh is posted, so ids from another subject cannot stay in the
        // assignment.
        String subject = contents.get(0).getSubject();
        String title = contents.get(0).getName();
        tv_title.setText(title);
        AssignmentModel assignmentModel = act.getAssignmentModel();
        if (!TextUtils.isEmpty(subject) && assignmentModel != null){
            //上次选择科目   现在选择科目
            if (!TextUtils.isEmpty(assignmentModel.getSubject()) && !TextUtils.equals(subject,assignmentModel.getSubject())){
                HashMap<String, List<String>> tagMaps = assignmentModel.getTagIds();
                tagMaps.clear();
                EventBus.getDefault().post(new RefreshAssignEvent(true));
            }
            assignmentModel.setSubject(subject);
        }
        //处理序号
        int position = 1;
        // Level-1 rows get position 0 and restart the counter, and level-2 rows are numbered 1, 2,
        // 3… under their parent. Level 3 and deeper keep the position they arrived with, and other
        // levels are dropped. For example, levels 1, 2, 2, 1, 2 give 0, 1, 2, 0, 1.
        for (BookContent e : contents){
            if (e.getLevel() == 1){//父类
                e.setPosition(0);
                datafst.add(e);
                position = 1;
            }else if (e.getLevel() == 2){
                e.setPosition(position);
                datafst.add(e);
                position++;
            }else if (e.getLevel() >= 3){
                datafst.add(e);
            }
        }
        adapter.setDatas(datafst);
        loading.cancle();

    }

    /**
     * Passes the fragment name to MeCommonActivity as the "fragment" extra.
     */
    private void jumpTo(String str){
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment",str);
        mContext.startActivity(intent);
    }

    private void initPlaceHolder(){
        loading.show();
        tv_title.setText("");
    }

    /**
     * Used whenever no default book can be determined or a config request fails; the hint's click,
     * set in setClick, opens the custom screen.
     */
    private void initSetDefault(){
        tv_title.setText("");
        loading.showHint("请先设置默认教材");
    }

}
