/*
 * Lets a teacher pick files across three tabs and upload them as teaching resources under a tag.
 * Tab fragments report each pick or unpick through FileAddEvent, which updates fileList and the
 * count on the confirm button, and the confirm button hands that list to FileUpLoad. An
 * UpLoadFileEvent then supplies stored file models. These are given sharing flags by scope, turned
 * into JSON and posted with the user id and tag id. On status 200 a command is pushed to the
 * classroom channel, a RefreshFileEvent is posted and the screen closes.
 */
package com.mireto.teacher.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ChenJingET;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.EduFileModel;
import com.mireto.parent.entity.FileAddEvent;
import com.mireto.parent.entity.RefreshFileEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.entity.UpLoadFileEvent;
import com.mireto.parent.fragment.FileChildPictureFragment;
import com.mireto.parent.fragment.FileChildTxtFragment;
import com.mireto.parent.fragment.FileChildVideoFragment;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;
import com.mireto.teacher.fragment.shouke.Remarks;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SKUploadActivity extends BaseActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragmentList = new ArrayList<>();
    private FViewPagerAdapter reAdapter;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;
    private List<SDFile> fileList = new ArrayList<>();//用来上传的列表
    private static final int FAST_CLICK_DELAY_TIME = 2000;  // 快速点击的时间间隔
    private long lastClickTime = 0;
    /**
     * Both are read from the intent in initView. Scope defaults to 1 and sets both the sharing
     * flags and the command action.
     */
    private String tagId;
    private int scope = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_sk_file_add);
        ChenJingET.assistActivity(this);//这个是全屏沉浸方法
        initView();

    }
    private void initView() {
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_space_manage_head);
        TextView tv_title = (TextView)ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("添加文件");
        tv_right= (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("确定");
        imv_back= (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tabLayout = (TabLayout) findViewById(R.id.edu_f_stu_tablayout);
        viewPager = (ViewPager) findViewById(R.id.edu_f_stu_mix_viewpager);
        reAdapter = new FViewPagerAdapter(this.getSupportFragmentManager(), fragmentList);
        // Registered here and unregistered in onDestroy. Registration comes before initTab creates
        // the tab fragments, so this activity is already subscribed when they exist.
        EventBus.getDefault().register(this);
        scope = getIntent().getIntExtra("scope",1);
        tagId = getIntent().getStringExtra("tagId");
        setClick();
        initTab();
    }
    /**
     * 判断文件是否选中，选中就在集合中添加
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(FileAddEvent event) {
        // Type 0 adds the file without a duplicate check; any other type removes it if present,
        // matched with equals. Example: three adds and then one remove leave two files, and the
        // button shows the confirm text followed by (2).
        if(event.getType()==0){
            fileList.add(event.getFile());
        }else {
            if(fileList.contains(event.getFile())){
                fileList.remove(event.getFile());
            }
        }
        if(fileList.size()>0){
            tv_right.setText("确定("+fileList.size()+")");
        }else {
            tv_right.setText("确定");
        }
    }
    /**
     * 获取上传返回的文件列表
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(UpLoadFileEvent event) {
        // An empty result still reaches AddPublicRes, with an empty string as the res value.
        List<EduFileModel> resList = event.getList();
        String json="";
        if(!resList.isEmpty()){
            json = getJsonString(resList);
        }
        AddPublicRes(json,scope);
    }

    /**
     * Changes each model in place before serialising it. Scope 1 sets ifShared to 1 and
     * sharedScope to 8; any other scope sets ifShared to 0 and sharedScope to 1. HTML escaping is
     * turned off, so characters such as < or = in names are written as they are, not as unicode
     * escapes.
     */
    private String getJsonString(List<EduFileModel> resList) {
        for(EduFileModel child:resList){
            if(scope==1){
                child.setIfShared(1);
                child.setSharedScope(8);
            }else{
                child.setIfShared(0);
                child.setSharedScope(1);
            }
        }
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String objStr = gs.toJson(resList);
        return objStr;
    }
    /**
     * 文件上传服务器
     * */
    private void AddPublicRes(final String json,final int scope) {

        // Each early return closes the loading dialog that the confirm click opened, so the dialog
        // does not stay up.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }

        final String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // Needs both the stored user id and the tag id; if either is missing, the method ends with
        // no request and no toast.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(tagId)) {
            EloadingDialog.cancle();
            return;
        }
        String url;
        url = "https://www.edu-platform.example/resource/resourceController/uploadTeachResources";
        HttpParams params = new HttpParams();
        params.put("createBy", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("tagId", tagId);
        params.put("res", json);
        // NO_CACHE sends every call to the network, so the upload result never comes from a cached
        // response.
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(SKUploadActivity.this.mContext, json, "");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            // Only status 200 counts as success. Any other status closes the
                            // dialog with no toast and keeps the screen open. A body that cannot
                            // be parsed shows the failure toast.
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("文件上传成功");
                                if(scope==1){
                                    sendToPC("uploadSchoolResource");
                                }else {
                                    sendToPC("uploadMineResource");
                                }
                                EventBus.getDefault().post(new RefreshFileEvent(2));
                                finish();
                            }
                        } else {
                            ToastUtil.showShortToast("文件上传失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("文件上传失败");
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * Builds a command from the platform, the teacher role, the current time, the resource
     * category and the given action, with the tag id in its remarks. It wraps the command with
     * SpaceUtil.classRoomId and pushes its JSON to the teaching resource command destination. The
     * attachment type and the resource id are fixed values, not taken from the uploaded files.
     */
    private void sendToPC(String action){
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "resource",action);
        command.setAttType("image");
        command.setResourceId("123456");
        command.setRemarks(new Remarks(tagId));
        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
        Gson g = new GsonBuilder().disableHtmlEscaping().create();
        String obj = g.toJson(echoModel);
        SpaceUtil.pushMessage("/app/teaching/resource/command", obj);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTab() {
        fragmentList.clear();
        tabLayout.addTab(tabLayout.newTab().setText("文档"), true);
        tabLayout.addTab(tabLayout.newTab().setText("影音"), false);
        tabLayout.addTab(tabLayout.newTab().setText("图片"), false);

        FileChildTxtFragment fileFragment = new FileChildTxtFragment();
        FileChildVideoFragment videoFragment = new FileChildVideoFragment();
        FileChildPictureFragment pictureFragment = new FileChildPictureFragment();

        fragmentList.add(fileFragment);
        fragmentList.add(videoFragment);
        fragmentList.add(pictureFragment);

        // A limit of 2 with three pages keeps every tab fragment alive, so a selection made in one
        // tab survives a move to another.
        viewPager.setAdapter(reAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Posted so the margins are applied only after setupWithViewPager below has rebuilt the
        // tabs; applied now, they would go to tabs that are about to be replaced.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
            }
        });
        // setupWithViewPager removes the tabs added above and creates new ones from the adapter,
        // so their texts are set again afterwards.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("文档");
        tabLayout.getTabAt(1).setText("影音");
        tabLayout.getTabAt(2).setText("图片");
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                // Recorded before the empty-list check, so a tap with nothing selected still
                // starts a 2000 ms window. Example: after an accepted tap at 0 ms, taps up to 1999
                // ms are dropped and one at 2100 ms goes through.
                lastClickTime = System.currentTimeMillis();
                if(fileList.size()>0){
                    // The dialog opened here is closed by AddPublicRes once the upload result has
                    // been handled.
                    EloadingDialog.ShowDialog(mContext, true);
                    FileUpLoad.uploadSDFiles(mContext,fileList, true);
                }
            }
        });
    }

    /**
     * Narrows the tabs by reading TabLayout's private mTabStrip field through reflection. Each tab
     * view then gets width 0 with weight 1, plus left and right margins. If the field does not
     * exist, the method returns and changes nothing. Example: 20 dip on a screen of density 3.0
     * gives 60 px per side, so each tab view is 120 px narrower than its equal share of the strip.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display metrics, not the activity's, and drops
        // the fraction when casting to int.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }



}
