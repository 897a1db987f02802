/*
 * Hosts the agent's main screen: a two-page JazzyViewPager (a mixed agent page, then a profile
 * page) kept in step with a bottom TbSelector tab bar. The pager and the bar point at each other:
 * a tab tap moves the pager, and a page change moves the tab, so the page order and the tab order
 * must match. At start-up it fetches the user's profile once, pushes it into the profile fragment
 * and preferences, and then starts an app update check gated on install permission. The activity
 * also handles the update-install result, photo-change results, and the back key, which needs two
 * presses within two seconds to leave.
 */
package com.mireto.manager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.TbSelecterInfo;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UpdateManager;
import com.mireto.common.view.JazzyViewPager;
import com.mireto.common.view.TbSelector;
import com.mireto.manager.fragment.AgentMixFragment;
import com.mireto.manager.fragment.MaMeFragment;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.MeInfo;

import java.util.ArrayList;
import java.util.List;

public class AgentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private JazzyViewPager vpMain;
    private TbSelector ntbMain;
    private FViewPagerAdapter adapter;
    /**
     * Index 0 is the mixed fragment and index 1 the profile fragment; this order must match the
     * tab order built in inItSelectBar.
     */
    private List<Fragment> views;                                //viewpager 中的各页

    private MaMeFragment mefragment;                                //关于我
    private AgentMixFragment mixFragment;
    /**
     * Starts at 0, so the first back press always falls into the toast branch of exit.
     */
    private long mExitTime;                                     //为了监听用户在一定时间内点击了两次返回按钮来退出程序,便于程序退出的处理
    /**
     * Guards exit so that PointUtils.finishToPoint runs at most once, even if back is pressed
     * again quickly.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_main);
        initView();
        initData();

    }

    private void initView() {
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain = (TbSelector) findViewById(R.id.ntb_main);
        initFragment();
        inItSelectBar();
        inItJazzView();
    }

    private void initFragment() {
        views = new ArrayList<Fragment>();
        mixFragment = new AgentMixFragment();
        mefragment = new MaMeFragment();

        views.add(mixFragment);
        views.add(mefragment);

    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<TbSelecterInfo>();
        // Colors are read from the current theme, which is why onConfigurationChanged calls this
        // method again.
        int defColor = ContextCompat.getColor(mContext, R.color.fontcolors4);
        TypedArray select = obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        // Index 0 is colorPrimary; the literal is only the fallback for a theme that does not
        // define it.
        int pressColor = select.getColor(0, 0xff00ff00);
        // The TypedArray has to be recycled once its values have been read.
        select.recycle();
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_count), defColor, pressColor, R.mipmap.edu_space_nor, R.mipmap.edu_space_nor));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me), defColor, pressColor, R.mipmap.edu_me_nor, R.mipmap.edu_me_sel));

        ntbMain.inItTabS(tbSelecterInfos);
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                // The false argument switches pages without the scroll animation; onPageSelected
                // then syncs the tab bar back.
                vpMain.setCurrentItem(position, false);
            }
        });
    }


    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments retained instead of recreating
        // them when the user swipes.
        vpMain.setOffscreenPageLimit(2);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        vpMain.setCurrentItem(0, false);

    }


    /**
     * 初始化我的
     */
    private void initData() {

        // If the device is offline or no userId is stored, the early return also skips the update
        // check further down.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId))
            return;
        final String url = "https://edu.example/api/user/get" + "?id=" + userId;
        OkGo.<String>get(url)
                .cacheKey("StudentMainActivity_meinfo" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonReader = response.body();
                        // checkError returns true for an error response; nothing is then parsed or
                        // stored.
                        boolean error = ConnectUtil.checkError(mContext, jsonReader, "");
                        if (error) {
                            return;
                        }
                        MeInfo meInfo = Convert.fromJson(jsonReader, MeInfo.class);
                        // The profile goes into the fragment and is cached under the meinfo_ keys
                        // only when parsing gave a non-null object.
                        if (meInfo != null && mefragment != null) {
                            mefragment.setInfo(meInfo.getName(), meInfo.getCompanyName());

                            SharedPreferencesUtil.putString(mContext, "meinfo_userName", meInfo.getName());
                            SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", meInfo.getCompanyName());
                            SharedPreferencesUtil.putString(mContext, "meinfo_uid", meInfo.getUid());

                            String resId = meInfo.getPhoto();
                            // A photo is fetched only for a non-empty id that does not contain
                            // "static".
                            if (!TextUtils.isEmpty(resId) && !resId.contains("static")) {
                                //获取自己的头像
                                UpLoadUtil.getUserPhoto(mContext, resId);
                            }
                        }
                    }
                });

        // A true result lets the update check start at once; otherwise request code 20001 ties the
        // user's answer to onRequestPermissionsResult below.
        if (PermissionUtil.requestInstallApkPermissions(this,20001)) {
            UpdateManager.getInstance().startCheck(mContext);
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 20001){
            // An empty grantResults array counts as a denial and shows the toast instead of
            // starting the check.
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                UpdateManager.getInstance().startCheck(mContext);
            else
                ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 15:
                // Result code 104 from request 15 carries an ischange flag, and the profile photo
                // is refreshed only when that flag is true.
                if (resultCode == 104) {
                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange && mefragment != null) {
                        mefragment.setPhoto();
                    }

                }
                break;
            case 20000:
                // A return of -1 from installApk means the install permission is still not
                // granted, so the user is asked to retry on a later version check.
                int result = UpdateManager.getInstance().installApk(mContext);
                if(-1 == result){
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request on the shared OkGo instance, including the profile request
        // from initData, so its callback does not reach this finished activity.
        OkGo.getInstance().cancelAll();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page index is saved before the tab bar is rebuilt and then handed back to the bar,
        // so the highlighted tab still matches the pager.
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled; returning true stops the default
        // back action from closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exit();// 双击返回键退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出系统
     */
    public void exit() {
        // For example, a press at 10000 ms records 10000 and shows the toast; a second press at
        // 11500 ms gives a difference of 1500, so the screen finishes.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            String string = getResources().getString(R.string.app_name);
            ToastUtil.showShortToast("再按一次退出" + string);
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
        ntbMain.setCurrItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
