/*
 * Hosts the homework-review screens in the edu_content container. onCreate first applies window
 * setup, theme and a transparent status bar in setDefault. It then loads the starting fragment
 * named by the "fragment" extra, and three names are recognised. switchFragment(int) hides the
 * current fragment and shows or adds another by tag. Back presses go first to the video player,
 * then to the current fragment or to finishing the activity. All videos are released when the
 * activity is destroyed.
 */
package com.mireto.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.teacher.fragment.AlreadyReadFragment;
import com.mireto.teacher.fragment.HomeWReadOverFragment;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.mireto.teacher.fragment.VideoPlayFragment;
import com.mireto.teacher.fragment.WithoutReadFragment;

import java.lang.reflect.Field;

/**
 * 作业点评页面
 */

public class HomeWorkReadActivity extends BaseActivity {

    private HomeWReadOverFragment homeWReadOverFragment;
    private WithoutReadFragment withoutReadFragment;
    private AlreadyReadFragment alreadyReadFragment;
    private VideoPlayFragment videoPlayFragment;
    /**
     * The fragment hidden on the next switch and used by onKeyDown. While it is null,
     * switchFragment(int) does nothing.
     */
    private Fragment currentFragment;
    private Context mContext;

    /**
     * The starting fragment built by loadFragment. It stays null for an unrecognised extra.
     */
    Fragment changeFragment;
    private String frgName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // Runs after setContentView and before the starting fragment is loaded.
        setDefault();
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    private void setDefault() {
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        //activity默认的弹出方式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The visible screen size is computed once for the whole app, only while the static field
        // is still null.
        if (MyApplication.size == null) {
            MyApplication.size = ScreenUtil.getScreenVisiable(this);
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // The theme is stored per user, e.g. userId "42" reads key "42_EduTheme". A value of -1
        // leaves the application's theme field unchanged.
        int themeStyle = SharedPreferencesUtil.getInt(mContext, userId + "_EduTheme");
        MyApplication myApplication = ((MyApplication) this.getApplication());
        if (themeStyle != -1) {
            myApplication.theme = themeStyle;
        }
        setTheme(R.style.BaseAppThemeRight);
        initStatuBar();
    }

    //透明状态栏
    private void initStatuBar() {
        // On Lollipop and later, content is laid out under the status bar and the bar colour is
        // made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // On Nougat and later, the DecorView's semi-transparent status bar colour field is set by
        // reflection. Any failure is ignored, leaving the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(HomeWorkReadActivity.this.getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    /**
     * Exposes the launching intent to the hosted fragments.
     */
    public Intent getIntentData() {
        return getIntent();
    }

    //视频播放器优先处理返回键
    @Override
    public void onBackPressed() {
        // When the player handles the back press it returns true, and the normal back handling is
        // skipped.
        if (MyJzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 切换fragment
     */
    public void switchFragment(int i) {
        // Codes 1 to 4 map to tags "A" to "D". Each fragment is created lazily once and reused.
        if (currentFragment != null) {
            switch (i) {
                case 1:   //切换作业列表页面
                    if (homeWReadOverFragment == null) {
                        homeWReadOverFragment = new HomeWReadOverFragment();
                    }
                    switchFragment(homeWReadOverFragment, "A");
                    break;
                case 2:  //切换到未点评fragment
                    if (withoutReadFragment == null) {
                        withoutReadFragment = new WithoutReadFragment();
                    }
                    switchFragment(withoutReadFragment, "B");
                    break;
                case 3:  //切换已点评的fragment
                    if (alreadyReadFragment == null) {
                        alreadyReadFragment = new AlreadyReadFragment();
                    }
                    switchFragment(alreadyReadFragment, "C");
                    break;
                case 4://切换视频播放fragment
                    if (videoPlayFragment == null) {
                        videoPlayFragment = new VideoPlayFragment();
                    }
                    switchFragment(videoPlayFragment, "D");
                    break;
                default:
                    break;
            }
        }
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.edu_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void loadFragment() {
        if (changeFragment == null) {
            // The VideoPlayFragment branch does not store its instance in videoPlayFragment, so
            // switchFragment(4) builds its own instance.
            if (TextUtils.equals(frgName, "HomeWReadOverFragment")) {
                homeWReadOverFragment = new HomeWReadOverFragment();
                changeFragment = homeWReadOverFragment;
                currentFragment = changeFragment;
            } else if(TextUtils.equals(frgName, "AlreadyReadFragment")){
                alreadyReadFragment = new AlreadyReadFragment();
                changeFragment = alreadyReadFragment;
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName, "VideoPlayFragment")){
                changeFragment = new VideoPlayFragment();
                currentFragment = changeFragment;
            }
        }
        if (changeFragment != null) {
            changeFragment(changeFragment);
        }
    }

    private void switchFragment(Fragment toFragment, String tag) {
        // Shows toFragment if it is already added or its tag is found, and otherwise adds it under
        // the tag. Pending commits are flushed first.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (toFragment.isAdded() || this.getSupportFragmentManager().findFragmentByTag(tag) != null) {
            this.getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(toFragment).commitAllowingStateLoss();
        } else {
            this.getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, toFragment, tag).commitAllowingStateLoss();
        }
        currentFragment = toFragment;
    }

    /**
     * 实体键盘监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The list screen finishes the activity. Three screens handle back themselves. Anything
        // else returns to the list through switchFragment(1), which does nothing while
        // currentFragment is null.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (currentFragment instanceof HomeWReadOverFragment) {
                this.finish();
            }else if (currentFragment instanceof WithoutReadFragment) {
                WithoutReadFragment withoutReadFragment = (WithoutReadFragment) currentFragment;
                withoutReadFragment.onKeyDown();
            } else if (currentFragment instanceof AlreadyReadFragment) {
                AlreadyReadFragment alreadyReadFragment = (AlreadyReadFragment) currentFragment;
                alreadyReadFragment.onKeyDown();
            } else if (currentFragment instanceof VideoPlayFragment) {
                VideoPlayFragment videoPlayFragment = (VideoPlayFragment) currentFragment;
                videoPlayFragment.onKeyDown();
            }else {
                this.switchFragment(1);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Video players are released after super.onDestroy so no playback outlives the screen.
        MyJzvdStd.releaseAllVideos();
    }

}
