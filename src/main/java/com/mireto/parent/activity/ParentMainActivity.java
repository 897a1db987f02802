/*
 * Parent home screen with four pages (homework, statistics, space, me) in a JazzyViewPager, kept
 * in sync with a TbSelector tab bar in both directions. On every onResume, initData fetches the
 * user's profile over the network. It stores the name, company and uid in SharedPreferences and
 * passes the name and company to the "me" fragment. If the profile has no mobile number, a popup
 * asks the user to bind one, and dispatchTouchEvent drops all touches while that popup is showing.
 * Back must be pressed twice within two seconds to leave, and onActivityResult handles a homework
 * refresh and the return from the install-permission screen.
 */
package com.mireto.parent.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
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
import com.mireto.parent.fragment.ChildHWFragment;
import com.mireto.parent.fragment.ParentMeFragment;
import com.mireto.parent.fragment.ParentStaticsFragment;
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.score.InvitationCode;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.mireto.teacher.view.CommonPop;

import java.util.ArrayList;
import java.util.List;

public class ParentMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private JazzyViewPager vpMain;
    private TbSelector ntbMain;
    /**
     * The list order sets the page index, and each index must match the tab with the same position
     * in inItSelectBar.
     */
    private List<Fragment> views;

    private ParentMeFragment mefragment;//我的页面
    private SpaceMostFragment spaceFragment;//家园
    private ChildHWFragment homeworkfragment;//作业
    private ParentStaticsFragment staticsfragment;//  学情fragment
    private FViewPagerAdapter adapter;
    /**
     * Time of the last "press again to exit" prompt; it starts at 0, so the first back press
     * always shows the prompt.
     */
    private long mExitTime;
    /**
     * Holds the most recent popup; showBindPhone and dispatchTouchEvent check it to avoid stacking
     * popups and to block touches.
     */
    CommonPop pop;
    boolean ishowMessage = false;
    /**
     * Makes sure finishToPoint runs at most once, even when back is pressed rapidly.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_main);
        if (getIntent() != null) {
            // ishowMessage stays false unless the extra is present.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ishowMessage")) {
                ishowMessage = getIntent().getExtras().getBoolean("ishowMessage", false);
            }
        }
        initView();
        SpaceUtil.jumpToChild(mContext);
        SpaceUtil.uploadCrash(mContext);
    }

    private void initView() {
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain = findViewById(R.id.ntb_main);
        initFragment();
        inItSelectBar();
        inItJazzView();
    }

    /**
     * All four fragments are created up front and kept in fields, so later code such as initData
     * and onActivityResult can call them directly.
     */
    private void initFragment() {
        views = new ArrayList<Fragment>();
        homeworkfragment = new ChildHWFragment();
        staticsfragment = new ParentStaticsFragment();
        spaceFragment = new SpaceMostFragment();
        mefragment = new ParentMeFragment();

        views.add(homeworkfragment);
        views.add(staticsfragment);
        views.add(spaceFragment);
        views.add(mefragment);
    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<TbSelecterInfo>();
        int defColor = ContextCompat.getColor(mContext, R.color.fontcolors4);
        // Index 0 of the typed array is colorPrimary; if the theme does not define it, green is
        // used. The array must be recycled once it has been read.
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_homework), defColor, pressColor, R.mipmap.edu_homework_nor, R.mipmap.edu_homework_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_xueqing), defColor, pressColor, R.mipmap.edu_status_nor, R.mipmap.edu_status_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_space), defColor, pressColor, R.mipmap.edu_space_nor, R.mipmap.edu_space_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me), defColor, pressColor, R.mipmap.edu_me_nor, R.mipmap.edu_me_sel));
        ntbMain.inItTabS(tbSelecterInfos);
        // Tapping a tab jumps the pager without animation, and onPageSelected sends swipes back to
        // the bar, so the two stay in step.
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                vpMain.setCurrentItem(position, false);
            }
        });
    }

    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // With four pages and a limit of 3, every page stays alive, so the fragment fields keep
        // pointing at live instances.
        vpMain.setOffscreenPageLimit(3);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        vpMain.setCurrentItem(0, false);
    }

    /**
     * Runs on every onResume. With no network or no stored userId it returns early, which also
     * skips the update check at the end.
     */
    private void initData() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) return;
        String url = "https://www.edu-app.example/api/user/get?id=" + userId;
        GetRequest<String> oriRequest = OkGo.<String>get(url)
                .cacheKey("StudentMainActivity_meinfo" + SharedPreferencesUtil.getString(mContext, "userId"));
        // NO_CACHE sends the request to the network every time, so the cache key built above has
        // no effect here.
        oriRequest.cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonReader = response.body();
                        // checkError returns true for an error response; in that case nothing is
                        // updated.
                        boolean error = ConnectUtil.checkError(mContext, jsonReader, "");
                        if (error) return;
                        MeInfo meInfo = Convert.fromJson(jsonReader, MeInfo.class);
                        if (meInfo != null && mefragment != null) {
                            mefragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                            SharedPreferencesUtil.putString(mContext, "meinfo_userName", meInfo.getName());
                            SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", meInfo.getCompanyName());
                            SharedPreferencesUtil.putString(mContext, "meinfo_uid", meInfo.getUid());
                            String resId = meInfo.getPhoto();
                            // The photo is fetched only when the id is non-empty and does not
                            // contain "static".
                            if (!TextUtils.isEmpty(resId) && !resId.contains("static")) {
                                UpLoadUtil.getUserPhoto(mContext, resId);
                            }
                            String mobile = meInfo.getMobile();
                            // An empty mobile number opens the bind-phone popup; the return only
                            // ends this callback.
                            if (TextUtils.isEmpty(mobile)) {
                                showBindPhone();
                                return;
                            }
                        }
                    }
                }
        );
        // The update check starts right after the request is queued, without waiting for the
        // profile. If the permission is not yet granted, onRequestPermissionsResult with the same
        // code 20001 starts the check instead.
        if (PermissionUtil.requestInstallApkPermissions(this, 20001)) {
            UpdateManager.getInstance().startCheck(mContext);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Builds an invitation-code popup: the left action opens InvitationCode, and the right action
     * dismisses the popup and returns to login.
     */
    private void showBindYaoqing() {
        pop = new CommonPop(this, false);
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no view receives the event, so the screen
        // behind the popup cannot be touched.
        if (pop != null && pop.isShowing()) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private void showBindPhone() {
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // initData runs on each resume, so this guard stops a second popup from opening over one
        // that is still showing.
        if (pop != null && pop.isShowing()) {
            return;
        }
        pop = new CommonPop(this, false);
        pop.setTitle("为了确保正常使用，请绑定手机号");
        pop.setLeft("返回登录");
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Opens MeCommonActivity with extras asking for the MePBFragment page, set to
                // change the mobile number.
                Intent intent = new Intent(ParentMainActivity.this, (Class<?>)
                        MeCommonActivity.class);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20001) {
            // The check runs only when the first requested permission was granted; an empty
            // result, such as a cancelled dialog, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateManager.getInstance().startCheck(mContext);
            } else {
                ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 13:
                // Request 13 with result 201 and "refresh" set to true clears and reloads the
                // homework list, then returns to the first page.
                if (resultCode == 201) {
                    boolean republic = data.getBooleanExtra("refresh", false);
                    if (republic) {
                        if (homeworkfragment != null) {
                            homeworkfragment.clealAll();
                            homeworkfragment.getDatas();
                            vpMain.setCurrentItem(0, false);
                        }
                    }
                }
                break;
            case 15:
                if (resultCode == 104) {
                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange) {
                        if (mefragment != null) {
                        }
                    }
                }
                break;
            // On returning from the install-permission settings, the APK install is tried again,
            // and a result of -1 shows the toast below.
            case 20000: //本应用获取安装其他应用权限的返回值（8.0以上）
                int res = UpdateManager.getInstance().installApk(mContext);
                if (-1 == res) {
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelAll cancels every pending request on the shared OkGo instance, including the
        // profile request from initData.
        OkGo.getInstance().cancelAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab bar is rebuilt with the theme colours read again, then its selection is restored
        // from the pager position.
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat while the key is held, so holding back counts as
        // a single press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Example: the first press at 10000 ms with mExitTime 0 gives a gap over 2000, so it shows
        // the toast and stores 10000. A press at 11500 gives a gap of 1500 and exits; a press at
        // 12500 would prompt again instead. When MyJzvdStd.backPress returns true, that press is
        // used up and mExitTime is left unchanged.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            if (MyJzvdStd.backPress()) {
                return;
            }
            ToastUtil.showShortToast("再按一次退出" + getResources().getString(R.string.app_name));
            mExitTime = System.currentTimeMillis();
        } else {
            if (isFirst) {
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
        // Swiping between pages updates the tab bar highlight to match.
        ntbMain.setCurrItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
