/*
 * Serves as the student home screen: a five-page swipeable pager kept in step with a custom bottom
 * tab bar, plus start-up checks for account expiry, crash upload and app updates. Each onResume
 * calls initData, which fetches the profile and the personal configuration with OkGo. It stores
 * results in SharedPreferences and pushes them into the "me", space and study fragments. The pager
 * and tab bar drive each other: a tab tap moves the pager, and a page change highlights the tab.
 * The pop field holds the blocking bind-phone dialog, and dispatchTouchEvent checks it.
 * onActivityResult routes update installs, exam refreshes, photo changes and QR scan results by
 * request code.
 */
package com.mireto.student.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.score.InvitationCode;
import com.mireto.student.fragment.StuExamFragment;
import com.mireto.student.fragment.StuHomeWorkFragment;
import com.mireto.student.fragment.StuMeFragment;
import com.mireto.student.fragment.StuMixFragment;
import com.mireto.student.fragment.StuXueQingFragment;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.entity.PersonalConfig;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.mireto.teacher.fragment.StudyFragment;
import com.mireto.teacher.view.CommonPop;
import com.skateboard.zxinglib.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class StudentMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private JazzyViewPager vpMain;
    private TbSelector ntbMain;
    private FViewPagerAdapter adapter;

    /**
     * Fragments are created once in initFragment; the callbacks in initData and onActivityResult
     * test them for null before use.
     */
    private StuMeFragment mefragment;
    private SpaceMostFragment spaceFragment;
    private StudyFragment studyFragment;
    private StuMixFragment stuMixFragment;
    private StuHomeWorkFragment homeworkfragment;
    private StuExamFragment examfragment;
    private StuXueQingFragment xueQingFragment;
    private List<Fragment> views;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms after it.
     */
    private long mExitTime;

    /**
     * Read from the "ishowMessage" launch extra; it stays false when the extra is missing.
     */
    boolean ishowMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_act_main);

        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("ishowMessage")){
            ishowMessage=getIntent().getExtras().getBoolean("ishowMessage",false);
        }
        // initView must run before compareDate, because showTimeInfo posts to ntbMain, and ntbMain
        // is only assigned inside initView.
        initView();
        SpaceUtil.jumpToChild(mContext);
        SpaceUtil.uploadCrash(mContext);
        compareDate();
    }

    private void initView() {
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain = (TbSelector) findViewById(R.id.ntb_main);
        initFragment();
        inItSelectBar();
        inItJazzView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so profile, configuration and the update
        // check are refreshed each time the user comes back to this screen.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 20000:
                // Request 20000 is the return from the install-permission screen. A result of -1
                // from installApk means the permission is still not granted, so the user is asked
                // to retry on the next version check.
                int result = UpdateManager.getInstance().installApk(mContext);
                if (-1 == result) {
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;
            case 14:
                if (resultCode == 202) {
                    // Request 14 only refreshes the exam fragment when the child returned code 202
                    // with refresh=true. In that case clealAll runs first so initDatas reloads
                    // from empty.
                    boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh && examfragment != null) {
                        examfragment.clealAll();
                        examfragment.initDatas();
                    }
                }
                break;
            case 15:
                if (resultCode == 104) {
                    // Request 15 reloads the avatar only for result code 104 with ischange=true.
                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange && mefragment != null) {
                        mefragment.setPhoto();
                    }
                }
                break;
            case 10086:
                if (resultCode == RESULT_OK && data != null) {
                    String mUrl = data.getStringExtra(CaptureActivity.KEY_DATA);
                    String param = "";
                    // The query part is kept with its leading '?': for "a/b?x=1", index is 3 and
                    // param becomes "?x=1". A URL without '?' gives an empty param. The full URL
                    // is still requested by getScanCheck.
                    int index = mUrl.indexOf("?");
                    if (index != -1) {
                        param = mUrl.substring(index, mUrl.length());
                    }
                    getScanCheck(mUrl,param);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        homeworkfragment = new StuHomeWorkFragment();
        examfragment = new StuExamFragment();

        // The list order is the page order, and it must match the tab order built in
        // inItSelectBar. Index 0 is study, 1 mix, 2 xueQing, 3 space and 4 me.
        views = new ArrayList<>();

        studyFragment = new StudyFragment();
        stuMixFragment = new StuMixFragment();
        xueQingFragment = new StuXueQingFragment();
        spaceFragment = new SpaceMostFragment();

        mefragment = new StuMeFragment();


        views.add(studyFragment);
        views.add(stuMixFragment);
        views.add(xueQingFragment);
        views.add(spaceFragment);
        views.add(mefragment);

    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<>();
        int defColor = ContextCompat.getColor(mContext, R.color.fontBlack);
        int pressColor = ContextCompat.getColor(mContext,R.color.white);

        // Default and pressed icons are the same mipmap, so only the text colour changes between
        // states. The five entries line up by index with the fragments in views.
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_xuexi), defColor, pressColor, R.mipmap.edu_stu_xue, R.mipmap.edu_stu_xue));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_homework), defColor, pressColor, R.mipmap.edu_stu_home_work, R.mipmap.edu_stu_home_work));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_xueqing), defColor, pressColor, R.mipmap.edu_stu_status, R.mipmap.edu_stu_status));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_space), defColor, pressColor, R.mipmap.edu_stu_space, R.mipmap.edu_stu_space));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me), defColor, pressColor, R.mipmap.edu_stu_me, R.mipmap.edu_stu_me));

        ntbMain.setRole(1);
        ntbMain.inItTabS(tbSelecterInfos);
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                // Passing false jumps straight to the page without the cube transition.
                // onPageSelected then sets the tab bar to the same position.
                vpMain.setCurrentItem(position, false);

            }
        });
    }


    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // A limit of 4 keeps all five pages alive (current plus four), so switching tabs never
        // recreates a fragment or loses its state.
        vpMain.setOffscreenPageLimit(4);
        // Registers this activity, so onPageSelected keeps the tab bar in sync when the user
        // swipes.
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        vpMain.setCurrentItem(0, false);
    }

    private void initData() {
        // Without a network connection the whole refresh is skipped, including the configuration
        // request and the update check.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        //获取个人信息
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored userId both requests and the update check are skipped as well.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String url = "https://www.edu-app.example/api/user/get?id=" + userId;
        GetRequest<String> stringGetRequest = OkGo.<String>get(url)
                .cacheKey("StudentMainActivity_meinfo")
                .cacheMode(CacheMode.NO_CACHE);
        stringGetRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonReader = response.body();
                // checkError handles error responses with the given message; the callback stops
                // whenever it reports true.
                boolean error = ConnectUtil.checkError(mContext, jsonReader, "请求失败");
                if (error) return;
                MeInfo meInfo = Convert.fromJson(jsonReader, MeInfo.class);
                if (meInfo != null) {
                    SharedPreferencesUtil.putString(mContext, "meinfo_userName", meInfo.getName());
                    SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", meInfo.getCompanyName());
                    SharedPreferencesUtil.putString(mContext, "meinfo_uid", meInfo.getUid());
                    String resId = meInfo.getPhoto();
                    // The photo is passed to UpLoadUtil.getUserPhoto only when a photo id exists
                    // and does not contain "static".
                    if(!TextUtils.isEmpty(resId)&&!resId.contains("static")){
                        //头像上传
                        UpLoadUtil.getUserPhoto(mContext,resId);
                    }

                    if (mefragment != null) {
                        mefragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                    }
                    if (spaceFragment != null) {
                        spaceFragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                    }

                    // The bind dialog is shown only when both the mobile number and the student
                    // number are empty. Since this runs on every resume, showBindPhone skips it if
                    // it is already showing.
                    if (TextUtils.isEmpty(meInfo.getMobile()) && TextUtils.isEmpty(meInfo.getNo())) {
                        showBindPhone();
                    }
                }
            }
        });
        // The defaults are written at once, before the asynchronous config response arrives. A
        // "DefaultBook" entry later overwrites them; if none comes back, "please" and an empty
        // name remain.
        SharedPreferencesUtil.putString(mContext, "DefaultMaterial", "please");
        SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", "");

        //获取个人配置
        String url3 = "https://www.edu-app.example/api/personal/config/list";
        GetRequest<String> stringGetRequest3 = OkGo.<String>get(url3)
                .cacheMode(CacheMode.NO_CACHE);
        stringGetRequest3.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) return;
                List<PersonalConfig> data = Convert.jsonToList(json,
                        PersonalConfig[].class);
                if (data != null && !data.isEmpty()) {
                    for (PersonalConfig config : data) {
                        if (TextUtils.equals(config.getEnName(), "DefaultBook")) {
                            String jsonStr = config.getValue();
                            JSONObject myjObject = null;
                            try {
                                // The DefaultBook value is itself a JSON string. A missing bookId
                                // or bookName throws, the exception is only printed, and the
                                // defaults stay in place.
                                myjObject = new JSONObject(jsonStr);
                                String bookId = myjObject.getString("bookId");
                                String bookName = myjObject.getString("bookName");
                                SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                                SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (TextUtils.equals(config.getEnName(), "attrTree")) {
                            String jsonStr = config.getValue();
                            // attrTree is a comma-separated id list. A value with no comma, such
                            // as a single id, is not passed to the study fragment.
                            if(jsonStr!=null&&jsonStr.contains(",")){
                                String[] attIds=jsonStr.split(",");
                                if (studyFragment != null) {
                                    studyFragment.dealConfig(attIds);
                                }
                            }


                        }
                    }
                }
            }
        });

        // Returns true when the install permission is already available, so the check starts now.
        // Otherwise a request is made with code 20001 and onRequestPermissionsResult starts the
        // check once it is granted.
        if (PermissionUtil.requestInstallApkPermissions(this, 20001)) {
            UpdateManager.getInstance().startCheck(mContext);
        }
    }


    private void showTimeInfo(final int day) {
        // The expiry notice is shown only when 10 or fewer days remain; zero and negative counts
        // (already expired) also show it.
        if (day > 10) return;
        // Posting to the tab bar defers the popup until after the current pass, so it is shown
        // against a decor view already in place. The popup is a local variable, not the pop field,
        // so dispatchTouchEvent does not block touches while it shows.
        ntbMain.post(new Runnable() {
            @Override
            public void run() {
                final CommonPop pop=new CommonPop(StudentMainActivity.this);
                pop.setTitle("账号将在"+day+"天内过期，为了保证正常使用，请继续充值使用");
                pop.setLeft("返回学习");
                pop.setRight("现在前往");
                pop.setLeftCallback(new PopCallBack() {
                    @Override
                    public void onSuccess() {
                      // The left button starts WXPayActivity and the right button dismisses the
                      // popup.
                      Intent intent=new Intent(mContext,WXPayActivity.class);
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

    private  void compareDate(){
        String string=SharedPreferencesUtil.getString(mContext,"expiredDate");
        try {
            // The stored date uses year, month and day characters; they become hyphens (the day
            // one is dropped) so "yyyy-MM-dd" can parse it.
            String fstdate=string.replace("年","-").replace("月","-").replace("日","");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date endTime = dateFormat.parse(fstdate);
            // The millisecond difference is divided by 86,400,000 with truncation toward zero,
            // then 1 is added. 36 hours ahead gives 1 + 1 = 2 days; 12 hours past gives -0.5 → 0,
            // so 1 day.
            int time=(int)((endTime.getTime()-System.currentTimeMillis())/(1000*3600*24)+1);
            showTimeInfo(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void showBindYaoqing(){
        pop=new CommonPop(this,false);
        pop.setTitle("为了保证帐号安全，请填写激活码");
        pop.setLeft("稍后再改");
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {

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

    /**
     * Holds the bind-phone dialog; dispatchTouchEvent checks it, and showBindPhone reuses it to
     * avoid stacking a second copy.
     */
    CommonPop pop;

    private void showBindPhone(){
        //获取个人信息
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // initData can call this on every resume; returning early keeps only one copy on screen.
        if (pop != null && pop.isShowing()) {
            return;
        }
        pop=new CommonPop(this,false);
        pop.setTitle("为了确保正常使用，请绑定手机号或学籍号");
        pop.setLeft("返回登录");
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // The left button opens MeCommonActivity on the binding fragment with need=true.
                // The right button closes the dialog and sends the user back to login.
                Intent intent=new Intent(StudentMainActivity.this,MeCommonActivity.class);
                intent.putExtra("fragment","MePBFragment");
                intent.putExtra("changeType","手机号码");
                intent.putExtra("need",true);
                StudentMainActivity.this.startActivity(intent);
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

        // While the bind dialog is showing, touches on the activity window are not dispatched. The
        // popup runs in its own window, so only the screen behind it is locked.
        if (pop != null && pop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors swipes onto the tab bar; the reverse direction is set up in inItSelectBar.
        ntbMain.setCurrItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 20001:
                // Code 20001 comes from the permission request in initData. An empty result array,
                // which a cancelled request can give, is treated as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UpdateManager.getInstance().startCheck(mContext);
                } else {
                    ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending OkGo request, so the callbacks above do not keep running after
        // this screen is gone.
        OkGo.getInstance().cancelAll();
    }

    public StuHomeWorkFragment getHomeworkfragment() {
        return homeworkfragment;
    }

    public StuExamFragment getExamfragment() {
        return examfragment;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab bar is rebuilt for the new configuration, which resets its selection. The pager
        // position is read first and restored afterwards.
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    /**
     * Sends a GET to the scanned URL itself. A status of 0 opens TeachActivity on its scan
     * fragment and passes only the query part as "param".
     */
    public void getScanCheck(String url, final String param) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        GetRequest<String> stringGetRequest = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        stringGetRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                if (error) return;
                CommonResult model = Convert.fromJson(json, CommonResult.class);
                if (model != null && model.getStatus() == 0) {
                    // Falls back to the application context if mContext has been cleared before
                    // the response arrives.
                    if (mContext == null) {
                        mContext = MyApplication.getAppContext();
                    }
                    Intent intent = new Intent(mContext,TeachActivity.class);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is consumed here; repeated events from holding
        // the key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isFirst = true;

    public void exit() {

        // Two presses within 2000 ms exit. A press at time t shows the toast and stores t; one at
        // t+1500 exits; one at t+2500 shows the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            // If the video player handles the back press, the press ends here without a toast, and
            // mExitTime is not updated.
            if (MyJzvdStd.backPress()) {
                return;
            }
            ToastUtil.showShortToast("再按一次退出"+ getResources().getString(R.string.app_name));
            mExitTime = System.currentTimeMillis();
        } else {
            // isFirst makes sure finishToPoint runs only once, even if more presses arrive within
            // the window while the screen is closing.
            if (isFirst) {
                PointUtils.finishToPoint(mContext, StudentMainActivity.this);
                isFirst = false;
            }
        }
    }


}
