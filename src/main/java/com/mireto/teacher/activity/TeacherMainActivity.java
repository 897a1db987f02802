/*
 * Main teacher screen: four fragments in a swipeable pager, with a bottom tab bar kept in step in
 * both directions (tab taps move the pager, swipes update the tab). onCreate builds the views,
 * reads a launch flag and warns when the stored account expiry is ten days away or less. Every
 * onResume calls initData, which fires three asynchronous requests whose results go into
 * SharedPreferences and into the "me", space and study fragments, then starts the update check.
 * Results from scanning, creating exams or homework, and changing the photo come back through
 * onActivityResult, and permission answers come back through onRequestPermissionsResult.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mabeijianxi.smallvideorecord2.Log;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.activity.WXPayActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.TbSelecterInfo;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UpdateManager;
import com.mireto.common.view.JazzyViewPager;
import com.mireto.common.view.TbSelector;
import com.mireto.floatwindow.FloatActionController;
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.score.InvitationCode;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.entity.PersonalConfig;
import com.mireto.teacher.fragment.HomeWorkFragment;
import com.mireto.teacher.fragment.MeFragment;
import com.mireto.teacher.fragment.MixFragment;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.mireto.teacher.fragment.StudyFragment;
import com.mireto.teacher.fragment.exam.ExamFragment;
import com.mireto.teacher.view.CommonPop;
import com.skateboard.zxinglib.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the pager's page-change listener so that swiping can move the highlighted tab.
 */
public class TeacherMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private JazzyViewPager vpMain;
    private TbSelector ntbMain;
    /**
     * The homework and exam fragments are created but never added to the pager list; they are kept
     * for the getters and for refreshing after results 11 and 12.
     */
    private HomeWorkFragment homeworkfragment;
    private ExamFragment examfragment;
    private MeFragment mefragment;
    private MixFragment mixFragment;
    private StudyFragment studyFragment;
    private SpaceMostFragment spaceFragment;
    private FViewPagerAdapter adapter;
    private List<Fragment> views;
    /**
     * Time of the last "press again to exit" prompt; it starts at 0, so the first back press is
     * always more than 2000 ms after it.
     */
    private long mExitTime;
    /**
     * Public so other screens can start the scanner with the same code that onActivityResult
     * checks.
     */
    public static final int REQUEST_CODE_SCAN = 10086;
    /**
     * Popup for the bind-phone and activation prompts; dispatchTouchEvent blocks touches to this
     * activity while it is showing.
     */
    CommonPop pop;
    boolean ishowMessage = false;
    /**
     * Makes sure the exit in exit() runs at most once, even if back is pressed quickly several
     * times.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_main);
        if (getIntent() != null) {
            // The flag is read only when the extras exist and contain the key; otherwise it stays
            // false.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ishowMessage")) {
                ishowMessage = getIntent().getExtras().getBoolean("ishowMessage", false);
            }
        }

        Log.e("TAG", "teacher teacher ========================");
        initView();
        SpaceUtil.jumpToChild(mContext);
        SpaceUtil.uploadCrash(mContext);
        // Runs after initView because a warning popup is posted to the tab bar, which must already
        // be bound.
        compareDate();
    }

    private void initView() {
        vpMain = (JazzyViewPager) this.findViewById(R.id.vp_main);
        ntbMain = (TbSelector) this.findViewById(R.id.ntb_main);
        // Fragments must exist before the adapter is built in inItJazzView; the tab bar is set up
        // in between.
        initFragment();
        inItSelectBar();
        inItJazzView();
    }

    private void showTimeInfo(final int day) {
        // Only 10 days or fewer trigger the warning. Zero and negative values (an already-passed
        // expiry) also show it.
        if (day > 10) {
            return;
        }
        // Posted to the tab bar's queue so the popup is shown once the window can host it, not
        // during onCreate.
        ntbMain.post(new Runnable() {
            @Override
            public void run() {
                //提示
                CommonPop pop = new CommonPop(TeacherMainActivity.this);
                pop.setTitle("账号将在" + day + "天内过期，为了保证正常使用，请继续充值使用");
                pop.setLeft("返回学习");
                pop.setRight("现在前往");
                // The left button opens the recharge screen (WXPayActivity) and the right button
                // just closes the popup.
                pop.setLeftCallback(new PopCallBack() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(mContext, WXPayActivity.class);
                        mContext.startActivity(intent);
                    }
                });

                pop.setRightCallback(new PopCallBack() {
                    @Override
                    public void onSuccess() {
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(getWindow().getDecorView());
            }
        });

    }

    private void compareDate() {
        //比对日期
        String string = SharedPreferencesUtil.getString(mContext, "expiredDate");

        try {
            String fstdate = string.replace("年", "-").replace("月", "-").replace("日", "");
            SimpleDateFormat CurrentTime = new SimpleDateFormat("yyyy-MM-dd");


            // Only ParseException is caught, so a value that does not fit yyyy-MM-dd just skips
            // the warning.
            Date endTime = CurrentTime.parse(fstdate);

            // Milliseconds left, divided by one day, truncated toward zero, then plus 1. For
            // example, 36 hours left gives 1 + 1 = 2, and an expiry 12 hours ago gives 0 + 1 = 1,
            // so both fall under the 10-day limit.
            int time = (int) ((endTime.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)) + 1;

            android.util.Log.e("TAG", "compareDate: " + time);
            showTimeInfo(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        switch (requestCode) {
            case REQUEST_CODE_SCAN://扫码
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String mUrl = data.getStringExtra(CaptureActivity.KEY_DATA);
                        String param = "";
                        int index = mUrl.indexOf("?");
                        if (index != -1) {
                            param = mUrl.substring(index, mUrl.length());
                        }
                        // The full scanned URL is requested first, and the query is forwarded to
                        // the scan page only if the server answers with status 0.
                        getScanCheck(mUrl, param);
                    }

                }
                break;
            case 11:
                // Code 11 with result 102 means an exam was published; the list is cleared and
                // reloaded only when the "public" extra is true.
                if (resultCode == 102) {//创建考试刷新考试列表
                    boolean republic = data.getBooleanExtra("public", false);
                    if (republic) {
                        if (examfragment != null) {
                            examfragment.clealAll();
                            examfragment.initDatas();
                        }
                    }

                }
                break;
            case 12:
                // Code 12 with result 103 does the same for the homework list.
                if (resultCode == 103) {//创建作业刷新作业列表
                    boolean republic = data.getBooleanExtra("public", false);
                    if (republic) {
                        if (homeworkfragment != null) {
                            homeworkfragment.clealAll();
                            homeworkfragment.initDatas();
                        }
                    }
                }
            case 13:
                // Code 13 with result 104 reloads the avatar in the "me" fragment when the
                // "ischange" extra is true.
                if (resultCode == 104) {//修改头像后刷新

                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange) {
                        if (mefragment != null) {
                            mefragment.setPhoto();
                        }
                    }
                }
                break;
            case 20000:
                // A result of -1 from installApk is treated as the install permission still being
                // denied, as the toast tells the user.
                int result = UpdateManager.getInstance().installApk(mContext);
                if (-1 == result) {
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;

        }
    }

    private void initFragment() {
        homeworkfragment = new HomeWorkFragment();
        examfragment = new ExamFragment();
        views = new ArrayList<>();
        studyFragment = new StudyFragment();
        mixFragment = new MixFragment();
        spaceFragment = new SpaceMostFragment();
        mefragment = new MeFragment();
        // Order here fixes page indexes 0 to 3, and it must match the order of tabs added in
        // inItSelectBar, since both sides pass positions straight through.
        views.add(studyFragment);//学习
        views.add(mixFragment);//混合
        views.add(spaceFragment);//空间
        views.add(mefragment);//我的
    }


    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // A limit of 3 on each side keeps all four pages alive, so switching tabs does not
        // recreate fragments.
        vpMain.setOffscreenPageLimit(3);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        // Starts on page 0 with no transition animation.
        vpMain.setCurrentItem(0, false);
    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<>();
        //未选中文字颜色
        int defColor = ContextCompat.getColor(mContext, R.color.fontcolors4);
        // The selected-tab colour comes from the theme's colorPrimary, with green as the fallback
        // when the attribute is missing.
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = a.getColor(0, Color.GREEN);
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_jiaoxue), defColor, pressColor, R.mipmap.edu_xue_nor, R.mipmap.edu_xue_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_homework), defColor, pressColor, R.mipmap.edu_homework_nor, R.mipmap.edu_homework_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_space), defColor, pressColor, R.mipmap.edu_space_nor, R.mipmap.edu_space_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me), defColor, pressColor, R.mipmap.edu_me_nor, R.mipmap.edu_me_sel));
        // The TypedArray is recycled only after the colour has been read from it.
        a.recycle();
        // Four tabs in the same index order as the pager pages.
        ntbMain.inItTabS(tbSelecterInfos);
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                // Tab taps jump without the cube animation; onPageSelected then updates the tab
                // bar again with the same position.
                vpMain.setCurrentItem(position, false);
            }
        });
    }

    //加载数据
    private void initData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-portal.example/api/user/get";
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            // With no stored userId, none of the three requests or the update check run.
            return;
        }
        url += "?id=" + userId;

        GetRequest<String> request = OkGo.<String>get(url)
                .cacheKey("TeacherMainActivity_meinfo" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonReader = response.body();
                boolean error = ConnectUtil.checkError(mContext, jsonReader, "请求失败");
                if (error) {
                    return;
                }
                MeInfo meInfo = Convert.fromJson(jsonReader, MeInfo.class);
                if (meInfo != null) {
                    // The name, company and uid are saved only inside this check, so nothing is
                    // saved when the "me" fragment is null.
                    if (mefragment != null) {
                        mefragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                        SharedPreferencesUtil.putString(mContext, "meinfo_userName", meInfo.getName());
                        SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", meInfo.getCompanyName());
                        SharedPreferencesUtil.putString(mContext, "meinfo_uid", meInfo.getUid());
                        String resId = meInfo.getPhoto();
                        // The photo is fetched only when an id is present and does not contain
                        // "static".
                        if (!TextUtils.isEmpty(resId) && !resId.contains("static")) {
                            UpLoadUtil.getUserPhoto(mContext, resId);
                        }

                        if (spaceFragment != null) {
                            spaceFragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                        }

                        if (TextUtils.isEmpty(meInfo.getMobile())) {
                            // A profile with no mobile number triggers the phone-binding popup,
                            // which is guarded against being shown twice.
                            showBindPhone();
                        }
                    }
                }
            }
        });

        //默认班级信息
        String url2 = "https://www.edu-portal.example/api/teacher/getClasses";
        url2 += "?id=" + userId;
        GetRequest<String> request2 = OkGo.<String>get(url2)
                .cacheMode(CacheMode.NO_CACHE);
        request2.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                // The defaults are cleared before the list is read, so a reply with no default
                // class leaves them empty. If several entries are marked default, the last one
                // wins.
                SharedPreferencesUtil.putString(mContext, "DefaultClass", "");
                SharedPreferencesUtil.putString(mContext, "DefaultClassName", "");
                SharedPreferencesUtil.putString(mContext, "DefaultClassOid", "");
                List<ChangeClassEntity> data = Convert.jsonToList(json, ChangeClassEntity[].class);
                if (data != null && !data.isEmpty()) {
                    for (ChangeClassEntity e : data) {
                        if (e.isIfDefault()) {
                            SharedPreferencesUtil.putString(mContext, "DefaultClass", e.getClassId());
                            SharedPreferencesUtil.putString(mContext, "DefaultClassName", e.getClassName());
                            SharedPreferencesUtil.putString(mContext, "DefaultClassOid", e.getOid());
                        }
                    }

                }
            }
        });

        //教材+规则
        SharedPreferencesUtil.putString(mContext, "DefaultMaterial", "please");
        SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", "");
        String url3 = "https://www.edu-portal.example/api/personal/config/list";

        GetRequest<String> request3 = OkGo.<String>get(url3)
                .cacheMode(CacheMode.NO_CACHE);
        request3.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                List<PersonalConfig> data = Convert.jsonToList(json, PersonalConfig[].class);
                if (data != null && !data.isEmpty()) {
                    for (PersonalConfig config : data) {
                        if (TextUtils.equals(config.getEnName(), "DefaultBook")) {
                            String jsonStr = config.getValue();
                            try {
                                // A DefaultBook value must be a JSON object with bookId and
                                // bookName; if either is missing, the exception is printed and the
                                // placeholders stay.
                                JSONObject myjObject = new JSONObject(jsonStr);
                                String bookId = myjObject.getString("bookId");
                                String bookName = myjObject.getString("bookName");
                                SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                                SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (TextUtils.equals(config.getEnName(), "attrTree")) {
                            String jsonStr = config.getValue();
                            // attrTree is split only when it contains a comma, so a single id
                            // without a comma is not passed to the study fragment.
                            if (jsonStr != null && jsonStr.contains(",")) {
                                String[] attIds = jsonStr.split(",");
                                //对studyfragment配置赋值,attrIds为属性ids数组
                                if (studyFragment != null) {
                                    studyFragment.dealConfig(attIds);
                                }
                            }
                        }
                    }
                }
            }
        });

        //请求本地存储权限
        if (PermissionUtil.requestInstallApkPermissions(TeacherMainActivity.this, 20001)) {
            //说明权限已经申请成功
            UpdateManager.getInstance().startCheck(mContext);
        }
    }

    private void showBindPhone() {
        SharedPreferencesUtil.getString(mContext, "userId");
        // onResume can ask for this again on every return, so a popup that is already showing is
        // not replaced.
        if (pop != null && pop.isShowing()) {
            return;
        }

        pop = new CommonPop(this, false);
        pop.setTitle("为了确保正常使用，请绑定手机号");
        pop.setLeft("返回登录");
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                //跳转绑定手机号
                Intent intent = new Intent(TeacherMainActivity.this, MeCommonActivity.class);
                intent.putExtra("fragment", "MePBFragment");
                intent.putExtra("changeType", "手机号码");
                startActivity(intent);
            }
        });
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showLongToast("需先绑定手机号才可正常使用哦");
                pop.dismiss();
                backToLogin(mContext);
            }
        });
        pop.showAtLocation(getWindow().getDecorView());

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallows every touch while the field popup is open, so the activity behind cannot be
        // used. The expiry popup uses a local variable and does not block touches.
        if (pop != null && pop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showBindYaoqing() {
        // Replaces the field popup without checking whether one is already showing.
        pop = new CommonPop(this, false);
        pop.setTitle("为了保证帐号安全，请填写激活码");
        pop.setLeft("稍后再改");
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                //跳转填写激活码
                Intent toInvitationCode = new Intent(mContext, InvitationCode.class);
                startActivity(toInvitationCode);
            }
        });
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showLongToast("需先填写验证码才可正常使用哦");
                pop.dismiss();
                backToLogin(mContext);
            }
        });
        pop.showAtLocation(getWindow().getDecorView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 20001 is the storage/install permission requested in initData; once granted, the update
        // check starts.
        if (requestCode == 20001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateManager.getInstance().startCheck(mContext);
            } else {
                ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        } else if (requestCode == 10010) {
            //扫码
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //获取到授权
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, TeacherMainActivity.REQUEST_CODE_SCAN);
            } else {
                ToastUtil.showLongToast("本应用照相机权限被禁止，无法扫一扫。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        } else if (requestCode == 1024) {
            // For 1024, overlay permission is checked again through Settings on Android 6.0 and
            // later, not through grantResults; older versions do nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    FloatActionController.getInstance().startMonkServer(mContext);
                } else {
                    ToastUtil.showLongToast("本应用系统悬浮弹窗权限被禁止，某些提示无法正常显示。请重新进入并按提示操作或通过手机设置允许此权限");
                }
            }


        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request in OkGo's shared client, so pending callbacks from initData or
        // getScanCheck do not run after the screen is gone.
        OkGo.getInstance().cancelAll();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //记录当前item是那个
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    public void getScanCheck(String url, final String param) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // An empty message is passed to checkError here; on failure the callback returns
                // without opening the scan page.
                boolean error = ConnectUtil.checkError(mContext, json, "");
                if (error) {
                    return;
                }

                CommonResult model = Convert.fromJson(json, CommonResult.class);
                if (model != null && model.getStatus() == 0) {

                    // Falls back to the application context if the activity context has been
                    // cleared before the reply arrives.
                    if (mContext == null) {
                        mContext = MyApplication.getAppContext();
                    }
                    Intent intent = new Intent(mContext, TeachActivity.class);
                    intent.putExtra("fragment", "ScanFragment");
                    intent.putExtra("param", param);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // All network data is loaded here and not in onCreate, so it is also refreshed after
        // returning from other screens.
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts; repeat events are passed to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击退出函数
     */
    public void exit() {
        // Two presses less than 2000 ms apart exit. For example, a press at t and another at
        // t+1500 exits, while one at t+2500 shows the prompt again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            // If the video player's backPress returns true, the press is used up and the exit
            // timer is not started.
            if (MyJzvdStd.backPress()) {
                return;
            }


            ToastUtil.showShortToast("再按一次退出" + getResources().getString(R.string.app_name));
            mExitTime = System.currentTimeMillis();
        } else {
            if (isFirst) {
                // isFirst is set to false after the call so further quick presses do nothing.
                PointUtils.finishToPoint(mContext, this);
                isFirst = false;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step when the user swipes between pages.
        ntbMain.setCurrItem(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Gives other code access to the homework fragment, which is not held by the pager.
     */
    public HomeWorkFragment getHomeworkfragment() {
        return homeworkfragment;
    }

    public ExamFragment getExamfragment() {
        return examfragment;
    }


}
