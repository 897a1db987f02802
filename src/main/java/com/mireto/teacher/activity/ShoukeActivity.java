/*
 * Teacher's in-class screen. It joins the classroom websocket, keeps a left menu of four sections,
 * and swaps the right-hand content among lazily created fragments: lesson resources, homework,
 * quick feedback, and remote control of slides, read-aloud pages and images. Commands arrive
 * through EventBus, either from resources opened on this device or from the PC side, and
 * showResource and switchFragment map them to fragments. Teaching tools push JSON commands back
 * over the socket. The activity also holds shared state for its fragments: classroom ids, the
 * current book and lesson, and selection values that the fragments read and write through the
 * getters and setters.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.parent.entity.RefreshFileEvent;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.adapter.ShouHomeAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;
import com.mireto.teacher.fragment.shouke.Remarks;
import com.mireto.teacher.fragment.shouke.SKAnsCardFragment;
import com.mireto.teacher.fragment.shouke.SKDianduFragment;
import com.mireto.teacher.fragment.shouke.SKFeedBackFragment;
import com.mireto.teacher.fragment.shouke.SKHWInfoFragment;
import com.mireto.teacher.fragment.shouke.SKHWListlFragment;
import com.mireto.teacher.fragment.shouke.SKPhotoViewFragment;
import com.mireto.teacher.fragment.shouke.SKQuestionChooseFragment;
import com.mireto.teacher.fragment.shouke.SKTeachTypeFragment;
import com.mireto.teacher.fragment.shouke.SKpptFragment;
import com.mireto.teacher.view.LessTimerPop;
import com.mireto.teacher.view.RandomPop;
import com.mireto.teacher.view.SkUpLoadPop;
import com.mireto.teacher.view.TimerPop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师上课：连接课堂websocket，左侧菜单（课堂、课堂作业、随堂反馈、教学辅助），
 * 右侧切换课堂资源、课件遥控（PPT、点读、图片）、作业与随堂反馈页面
 */
public class ShoukeActivity extends BaseActivity {

    private RecyclerView rv_menu;
    private ShouHomeAdapter adapter;
    private List<CheckEntity> datas = new ArrayList<>();
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_title;
    private TextView tv_right;
    private View hintView;
    /**
     * The fragment now on screen; goBack, permission results and activity results are all routed
     * according to it.
     */
    private Fragment currentFragment;

    private SKTeachTypeFragment teachTypeFragment;
    private SKFeedBackFragment feedBackFragment;
    private SKHWListlFragment hwListlFragment;
    private SKQuestionChooseFragment questionChooseFragment;
    private SKAnsCardFragment ansCardFragment;
    private SKHWInfoFragment hwInfoFragment;
    private SKpptFragment pptFragment;
    private SKDianduFragment dianduFragment;
    private SKPhotoViewFragment photoViewFragment;

    private RandomPop randomPop;
    private TimerPop timerPop;
    private LessTimerPop lessTimerPop;
    private SkUpLoadPop upLoadPop;

    private String classRoomId;
    private String classId;
    private String bookId;
    /**
     * Starts from the textId extra and is later moved by resource events, PC class commands and
     * file refreshes.
     */
    private String tagId = "";
    private String subject;
    private String hid = "";
    private int position;
    private int status;
    private String resId;              //当前课件资源
    private EduResource resource;      //当前图片资源
    private List<PhotoModel> urlList;  //当前图片组
    private String fbJson;             //随堂反馈布置为作业时带的资源

    /**
     * Listeners get every touch dispatched to the activity before normal dispatch, no matter which
     * view it lands on.
     */
    private List<MyOnTouchListener> onTouchListeners = new ArrayList<>();

    /**
     * 页面需要的触摸监听（图片遥控的上下滑动）
     */
    public interface MyOnTouchListener {
        /**
         * The return value is ignored by dispatchTouchEvent.
         */
        boolean onTouch(MotionEvent ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_shouke);
        // Classroom, class, book, lesson and subject come from intent extras and are read by the
        // fragments through the getters.
        classRoomId = getIntent().getStringExtra("classRoomId");
        classId = getIntent().getStringExtra("classId");
        bookId = getIntent().getStringExtra("textbookId");
        tagId = getIntent().getStringExtra("textId");
        subject = getIntent().getStringExtra("subject");
        initView();
    }

    private void initView() {
        ll_headview = findViewById(R.id.edu_f_shouke_headview);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("上课");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        hintView = findViewById(R.id.edu_f_rl_shouke_view);
        hintView.setVisibility(View.GONE);
        rv_menu = findViewById(R.id.edu_act_rv_shouke);
        rv_menu.setLayoutManager(new LinearLayoutManager(mContext));
        // Selection is matched by name in selectMenu, so these labels must stay identical to the
        // ones there.
        datas.clear();
        datas.add(new CheckEntity("课堂", R.mipmap.edu_classroom));
        datas.add(new CheckEntity("课堂作业", R.mipmap.edu_homework_nor));
        datas.add(new CheckEntity("随堂反馈", R.mipmap.edu_stu_home_work));
        datas.add(new CheckEntity("教学辅助", R.mipmap.edu_config_add));
        datas.get(0).setCheck(true);
        adapter = new ShouHomeAdapter(this, datas);
        rv_menu.setAdapter(adapter);
        adapter.getPop().setHintView(hintView);
        // Each tool picked in the menu popup arrives here as its label text and is dispatched by
        // showTool.
        adapter.getPop().getAdapter().setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                showTool(String.valueOf(o));
            }
        });
        // 先注册再连接，连接后到达的指令不会漏掉
        EventBus.getDefault().register(this);
        SpaceUtil.connectWebsocket(mContext, classRoomId, classId);
        // Opens the lesson resource page first, so teachTypeFragment is non-null for the rest of
        // the activity's life.
        setChangeBookDismiss();
        setClick();
    }

    private void setClick() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新：断开后以同样的课堂信息重新进入
                MyApplication.getInstance().Flag = true;
                EventBus.getDefault().unregister(ShoukeActivity.this);
                SpaceUtil.disconnect();
                // The same intent is reused, so the new instance starts with identical classroom,
                // class, book and lesson extras.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * 教学辅助：点赞、随机选人、顺计时、倒计时、上传（到学校或我的，放在当前这一课下）
     */
    private void showTool(String name) {
        switch (name) {
            case "点赞":
                // Praise is broadcast as a class command; push wraps it with the classroom id.
                Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "class", "praise");
                push("/app/teaching/class/command", command);
                ToastUtil.showShortToast("已点赞");
                break;
            case "随机选人":
                // Each popup is created on first use and kept, so its state survives between
                // openings.
                if (randomPop == null) {
                    randomPop = new RandomPop(this, classId);
                    randomPop.setHintView(hintView);
                    randomPop.setLeftCallback(new TextCallBackListener() {
                        @Override
                        public void onSuccess(Object o) {
                            //随机抽取的人数
                            Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "callName", "random");
                            Remarks remarks = new Remarks();
                            // The callback value is the number of students to draw; it is
                            // converted through its string form to an int for the remarks.
                            remarks.setCount(Integer.parseInt(String.valueOf(o)));
                            command.setRemarks(remarks);
                            push("/app/teaching/callname/command", command);
                        }
                    });
                }
                randomPop.showAtLocation(rv_menu);
                break;
            case "顺计时":
                if (timerPop == null) {
                    timerPop = new TimerPop(this);
                    timerPop.setHintView(hintView);
                }
                timerPop.showAtLocation(rv_menu);
                break;
            case "倒计时":
                if (lessTimerPop == null) {
                    lessTimerPop = new LessTimerPop(this);
                    lessTimerPop.setHintView(hintView);
                }
                lessTimerPop.showAtLocation(rv_menu);
                break;
            case "上传":
                if (upLoadPop == null) {
                    upLoadPop = new SkUpLoadPop(this);
                    // The school button uploads with scope 1 and the personal button with scope 0.
                    upLoadPop.setSchoolCallBack(new PopCallBack() {
                        @Override
                        public void onSuccess() {
                            upload(1);
                        }
                    });
                    upLoadPop.setMeCallBack(new PopCallBack() {
                        @Override
                        public void onSuccess() {
                            upload(0);
                        }
                    });
                }
                upLoadPop.showAtLocation(rv_menu);
                break;
        }
    }

    /**
     * 上传文件到课本页正显示的这一课：scope 1 学校，其余为我的
     */
    private void upload(int scope) {
        Intent intent = new Intent(this, SKUploadActivity.class);
        // Uses the lesson currently open in the resource page rather than the tagId field.
        intent.putExtra("tagId", teachTypeFragment.getTagId());
        intent.putExtra("scope", scope);
        startActivity(intent);
    }

    private void push(String topic, Command command) {
        // EchoModel pairs the classroom id with the command, so every push targets this classroom.
        EchoModel echoModel = new EchoModel(classRoomId, command);
        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
        SpaceUtil.pushMessage(topic, objStr);
    }

    /**
     * 课堂上传文件后（RefreshFileEvent(2)）重新加载当前课时的资源
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshFileEvent event) {
        // Only refresh code 2 is handled. tagId is first synced from the resource page so that the
        // reloaded lesson and the activity agree.
        if (event.getRefresh() == 2 && teachTypeFragment != null) {
            tagId = teachTypeFragment.getTagId();
            teachTypeFragment.refreshData();
        }
    }

    /**
     * 本机点开的课堂资源，以及PC端发来的点名、课堂指令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CommentEvent event) {
        Command command = event.getCommand();
        if (command == null || command.getType() == null) {
            return;
        }
        switch (command.getType()) {
            case "callName":
                // Call-name commands are ignored until the random-pick popup has been opened once.
                if (randomPop != null) {
                    randomPop.setCommand(command);
                }
                break;
            case "resource":
                // An empty tag id in the event keeps the current lesson.
                if (!TextUtils.isEmpty(event.getTagId())) {
                    tagId = event.getTagId();
                }
                showResource(command, event.getList());
                break;
            case "class":
                //PC端切换了课时或教材
                boolean changed = false;
                // Empty ids never overwrite the current ones, and the resource page reloads only
                // if the book or the lesson actually changed.
                if (!TextUtils.isEmpty(command.getBookId()) && !TextUtils.equals(command.getBookId(), bookId)) {
                    bookId = command.getBookId();
                    changed = true;
                }
                if (!TextUtils.isEmpty(command.getTagId()) && !TextUtils.equals(command.getTagId(), tagId)) {
                    tagId = command.getTagId();
                    changed = true;
                }
                if (changed && teachTypeFragment != null) {
                    teachTypeFragment.refreshData();
                }
                break;
        }
    }

    /**
     * 按资源类别打开对应的遥控页面
     */
    private void showResource(Command command, List<PhotoModel> list) {
        // resId is updated even when the type is empty and nothing opens, so getResId reflects the
        // latest command.
        resId = command.getResourceId();
        String type = command.getAttType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "read":
                switchFragment(7);
                break;
            case "image":
                urlList = list;
                // resource is cleared so the image page sees either the group list or a freshly
                // fetched single resource, not one left from an earlier command.
                resource = null;
                if (urlList != null && !urlList.isEmpty()) {
                    switchFragment(8);
                } else {
                    // Without a group of images, the single image's details must be fetched before
                    // the image page can open.
                    getResourceInfo(resId);
                }
                break;
            default:
                //文档、课件等，翻页遥控
                switchFragment(6);
                break;
        }
    }

    /**
     * 单张图片：取资源地址后打开图片遥控
     */
    private void getResourceInfo(final String id) {
        // Without a network the image page is not opened and a toast is shown.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Queries the details of this one resource id together with the stored userId.
        String url = "https://www.eduapp.example/resource/resourceController/getResourcesDetailInfo?ids=" + id +
                "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                // Responses are dropped if another resource was opened in the meantime: if resId
                // moved from A to B, the reply for A fails this check.
                if (error || !TextUtils.equals(id, resId)) {
                    return;
                }
                List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                // An empty result leaves the current page unchanged.
                if (resList != null && !resList.isEmpty()) {
                    resource = resList.get(0);
                    switchFragment(8);
                }
            }
        });
    }

    /**
     * 1 随堂反馈，2 课堂作业列表，3 题库出题，4 答题卡，5 作业详情，6 课件翻页，7 点读，8 图片
     */
    public void switchFragment(int type) {
        switch (type) {
            case 1:
                if (feedBackFragment == null) {
                    feedBackFragment = new SKFeedBackFragment();
                }
                changeFragment(feedBackFragment);
                break;
            case 2:
                if (hwListlFragment == null) {
                    hwListlFragment = new SKHWListlFragment();
                } else {
                    // A reused list reloads its data before being shown again.
                    hwListlFragment.refreshData();
                }
                changeFragment(hwListlFragment);
                break;
            case 3:
                // Question choosing and the answer card are rebuilt on every visit, so they start
                // fresh. The other pages are reused, and all but feedback are refreshed when
                // reused.
                questionChooseFragment = new SKQuestionChooseFragment();
                changeFragment(questionChooseFragment);
                break;
            case 4:
                ansCardFragment = new SKAnsCardFragment();
                changeFragment(ansCardFragment);
                break;
            case 5:
                if (hwInfoFragment == null) {
                    hwInfoFragment = new SKHWInfoFragment();
                } else {
                    hwInfoFragment.refreshData();
                }
                changeFragment(hwInfoFragment);
                break;
            case 6:
                if (pptFragment == null) {
                    pptFragment = new SKpptFragment();
                } else {
                    pptFragment.refreshData();
                }
                changeFragment(pptFragment);
                break;
            case 7:
                if (dianduFragment == null) {
                    dianduFragment = new SKDianduFragment();
                } else {
                    dianduFragment.refreshData();
                }
                changeFragment(dianduFragment);
                break;
            case 8:
                if (photoViewFragment == null) {
                    photoViewFragment = new SKPhotoViewFragment();
                } else {
                    photoViewFragment.refreshData();
                }
                changeFragment(photoViewFragment);
                break;
        }
        selectMenu(type);
    }

    /**
     * 回到课堂资源页
     */
    public void setChangeBookDismiss() {
        // Returning to resources reloads the lesson page when it already exists, so a book or
        // lesson change made elsewhere shows up.
        if (teachTypeFragment == null) {
            teachTypeFragment = new SKTeachTypeFragment();
        } else {
            teachTypeFragment.refreshData();
        }
        changeFragment(teachTypeFragment);
        // 0 is not a switchFragment type; selectMenu maps it to the classroom entry.
        selectMenu(0);
    }

    /**
     * 左侧菜单跟随页面选中
     */
    private void selectMenu(int type) {
        // Example: switchFragment(4) opens the answer card and highlights homework; 6, 7 and 8
        // fall to classroom.
        String name;
        if (type == 1) {
            name = "随堂反馈";
        } else if (type >= 2 && type <= 5) {
            name = "课堂作业";
        } else {
            name = "课堂";
        }
        for (CheckEntity entity : datas) {
            entity.setCheck(TextUtils.equals(entity.getName(), name));
        }
        // Every entry is rewritten, so exactly one item stays checked as long as names are unique.
        adapter.setDatas(datas);
    }

    private void changeFragment(Fragment fragment) {
        // 返回键按当前页面决定去向，所以先记下
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever page was in the container, so only one page is attached at a
        // time.
        transaction.replace(R.id.edu_content, fragment);
        // commitAllowingStateLoss lets switches triggered by events or network callbacks after
        // onSaveInstanceState go ahead instead of throwing IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    private void goBack() {
        // The question chooser handles back itself. Homework detail and the answer card return to
        // the homework list. The resource page, or no page, leaves the activity. Any other page
        // returns to resources.
        if (currentFragment instanceof SKQuestionChooseFragment) {
            ((SKQuestionChooseFragment) currentFragment).onKeyDown();
        } else if (currentFragment instanceof SKHWInfoFragment || currentFragment instanceof SKAnsCardFragment) {
            switchFragment(2);
        } else if (currentFragment instanceof SKTeachTypeFragment || currentFragment == null) {
            // Clearing Flag makes onDestroy take the unregister-and-disconnect path.
            MyApplication.getInstance().Flag = false;
            finish();
        } else {
            setChangeBookDismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes through the same goBack logic as the header arrow and is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates over a copy so a listener may unregister itself during the callback without a
        // ConcurrentModificationException. Return values are ignored, and the event always
        // continues to super.
        for (MyOnTouchListener listener : new ArrayList<>(onTouchListeners)) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        // Duplicates are skipped, so a listener registered twice is still called once per event.
        if (!onTouchListeners.contains(listener)) {
            onTouchListeners.add(listener);
        }
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        // A page that does not unregister keeps receiving touches after it is replaced.
        onTouchListeners.remove(listener);
    }

    /**
     * 随堂反馈页经本页申请的权限与启动的拍照、选图，结果交回当前页面
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests issued through a support Fragment carry its index in the high 16 bits and are
        // delivered by FragmentActivity itself. Only codes with those bits clear, which were
        // issued through the activity, are passed on, so nothing is delivered twice.
        if (currentFragment != null && (requestCode & 0xffff0000) == 0) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same filter as for permissions: only activity-issued request codes are forwarded to the
        // current page.
        if (currentFragment != null && (requestCode & 0xffff0000) == 0) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 刷新时已注销并断开，重新进入的页面已连接，这里不再断开
        if (MyApplication.getInstance().Flag) {
            // Flag is reset so that a later normal exit of the new instance disconnects as usual.
            MyApplication.getInstance().Flag = false;
        } else {
            EventBus.getDefault().unregister(this);
            SpaceUtil.disconnect();
        }
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getClassId() {
        return classId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTagId() {
        return tagId;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * hid, position, status and fbJson are never set by the activity itself; the pages write and
     * read them through these accessors to share selections.
     */
    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResId() {
        return resId;
    }

    public EduResource getResource() {
        return resource;
    }

    public List<PhotoModel> getUrlList() {
        return urlList;
    }

    public String getFbJson() {
        return fbJson;
    }

    public void setFbJson(String fbJson) {
        this.fbJson = fbJson;
    }
}
