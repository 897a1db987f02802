/*
 * Full-screen-capable video player screen that takes one source from the launching intent and
 * plays it in an AliPlayerView. The source is a vid with its baseurl and token, a local file path,
 * or a url. onCreate reads the source and closes at once if none is present; otherwise
 * initPlayerView builds the player's top, bottom, setting, preview and end views and registers
 * them with the player's UIManager. playVideo is called from the preview's play button, the end
 * view's replay button and the completion listener. The lifecycle callbacks forward resume, pause
 * and destroy to the player, and the window keeps a transparent status bar that turns immersive
 * when the player leaves small mode.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mireto.R;
import com.mireto.aliyunplayerlib.view.AliPlayerView;
import com.mireto.aliyunplayerlib.view.AliyunScreenMode;
import com.mireto.aliyunplayerlib.view.PlayerBottomViewDefault;
import com.mireto.aliyunplayerlib.view.PlayerEndViewDefault;
import com.mireto.aliyunplayerlib.view.PlayerPreViewDefault;
import com.mireto.aliyunplayerlib.view.PlayerSettingViewDefault;
import com.mireto.aliyunplayerlib.view.PlayerTopViewDefault;
import com.mireto.aliyunplayerlib.view.UIManager;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;

public class AliPlayActivity extends BaseActivity {

    /**
     * Header bar shown above the player in small mode and hidden in every other screen mode.
     */
    private LinearLayout ll_header;
    private ImageView imv_back;
    private PlayerTopViewDefault mTopView;
    private AliPlayerView mAliPlayerView;
    SurfaceView surfaceView;

    /**
     * At most one of mVid, mLocalPath and url is filled by onCreate; baseurl and token are read
     * only together with a vid and stay null otherwise.
     */
    private String mVid = null;
    private String baseurl = null;
    private String token =null;
    private String mLocalPath = null;
    private String url = null;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_play);
        // setDefault has to run before initPlayerView because it assigns mContext, which
        // initPlayerView passes to StatusBarUtil.
        setDefault();

        // Extras are checked in a fixed priority: an intent carrying "vid" never has its
        // "localPath" or "url" read, even when the vid is empty, so such an intent ends in finish
        // below.
        if (getIntent().hasExtra("vid")) {
            mVid = getIntent().getStringExtra("vid");
            baseurl = getIntent().getStringExtra("baseurl");
            token = getIntent().getStringExtra("token");

        } else if (getIntent().hasExtra("localPath")) {
            mLocalPath = getIntent().getStringExtra("localPath");
        }else if (getIntent().hasExtra("url")){
            url = getIntent().getStringExtra("url");
        }
        title= getIntent().getStringExtra("title");

        // With no usable source the activity closes before the player is built and mAliPlayerView
        // stays null, which is why onResume, onPause and onDestroy check it for null.
        if (TextUtils.isEmpty(mVid) && TextUtils.isEmpty(mLocalPath)&& TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        initPlayerView();
    }

    /**
     * Every control view is created here and handed to the UIManager before mAliPlayerView.onInit
     * runs; playback itself is not started here.
     */
    private void initPlayerView() {
        ll_header = findViewById(R.id.edu_f_vitamio_header);
        imv_back = ll_header.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_header);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAliPlayerView = findViewById(R.id.ali_player_view);
        // Called for every source type, so for a local path or url both values passed are null.
        mAliPlayerView.setBaseInfo(baseurl,token);
        mAliPlayerView.setAutoKeepScreenOn(true);
        mAliPlayerView.setPlayDomain("video");
        // 开启手势控制
        mAliPlayerView.enableGesture(getWindow());

        UIManager uiManager = mAliPlayerView.getUIManager();

        mTopView = new PlayerTopViewDefault(this);
        uiManager.setTopView(mTopView);
        // These four top-bar entries are hidden on this screen; the top view's setting view is
        // wired just below as the settings button.
        mTopView.getPlayListView().setVisibility(View.GONE);
        mTopView.getCollectionView().setVisibility(View.GONE);
        mTopView.getDownloadView().setVisibility(View.GONE);
        mTopView.getFullscreenView().setVisibility(View.GONE);

        uiManager.setSettingBtn(mTopView.getSettingView());

        mTopView.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTopView.setTitle("");
        // Small mode shows the header and keeps a layout-fullscreen window with visible system
        // bars; any other mode hides the header and hides the status and navigation bars with
        // sticky immersive flags, so a swipe brings them back only briefly.
        mAliPlayerView.setOrientationChangeListener(new AliPlayerView.OnOrientationChangeListener() {
            @Override
            public void orientationChange(boolean from, AliyunScreenMode currentMode) {
                Log.e("TAG", "orientationChange: "+currentMode );
                if(currentMode==AliyunScreenMode.Small){
                    ll_header.setVisibility(View.VISIBLE);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
                }else{
                    ll_header.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });

        PlayerBottomViewDefault bottomView = new PlayerBottomViewDefault(this);
        uiManager.setBottomView(bottomView);
        uiManager.setSeekBar(bottomView.getSeekBarView());
        uiManager.setPlayPauseBtn(bottomView.getPlayPauseView());

        uiManager.setmFullBtn(bottomView.getmFullView());

        //不需要的按钮可以隐藏起来
        bottomView.getPrevView().setVisibility(View.GONE);
        bottomView.getNextView().setVisibility(View.GONE);
        uiManager.setPlayBgSelectorId(bottomView.getPlayBgSelectorId());
        uiManager.setPauseBgSelectorId(bottomView.getPauseBgSelectorId());

        uiManager.setCurrentView(bottomView.getCurrentView());
        uiManager.setDurationView(bottomView.getDurationView());

        // The settings panel supplies the speed buttons and the two scale buttons registered
        // below; its loop-mode views are hidden.
        PlayerSettingViewDefault settingView = new PlayerSettingViewDefault(this);
        uiManager.setSettingView(settingView);
        uiManager.setSpeedView_0_5(settingView.getSpeedView_0_5());
        uiManager.setSpeedView_0_7_5(settingView.getSpeedView_0_7_5());
        // 注册倍速1.0按钮
        uiManager.setSpeedView_1_0(settingView.getSpeedView_1_0());
        uiManager.setSpeedView_1_2_5(settingView.getSpeedView_1_2_5());
        uiManager.setSpeedView_1_5(settingView.getSpeedView_1_5());
        //隐藏循环播放模式按钮
        settingView.hideLoopViews();
        //注册画面尺寸、适配模式、窗口填充按钮
        uiManager.setScaleViewFitWithCropping(settingView.getScaleViewFitWithCropping());
        uiManager.setScaleViewFitWithAspectRatio(settingView.getScaleViewFitWithAspectRatio());

        // The preview is shown before playback; its play button calls playVideo and its close
        // button leaves the screen.
        PlayerPreViewDefault preView = new PlayerPreViewDefault(this);
        uiManager.setPreView(preView);
        preView.getPlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        preView.getCloseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PlayerEndViewDefault endView = new PlayerEndViewDefault(this);
        uiManager.setEndView(endView);
        endView.getCloseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        endView.getReplayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        // Called only after all the views above are registered with the UI manager.
        mAliPlayerView.onInit();

        // Loop mode 0 shows the end view so the user can close or replay; modes 1, 2 and 3 all
        // restart the same source through playVideo, and any other value does nothing.
        mAliPlayerView.setOnPlayCompleteListener(new AliPlayerView.OnPlayCompleteListener() {
            @Override
            public void onPlayCompleteListener() {
                switch (mAliPlayerView.getLoopMode()) {
                    case 0:
                        mAliPlayerView.showEndView();
                        break;
                    case 1:
                        playVideo();
                        break;
                    case 2:
                        playVideo();
                        break;
                    case 3:
                        playVideo();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在onresume中调用
        if (mAliPlayerView != null) {
            mAliPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在onPause中调用
        if (mAliPlayerView != null) {
            mAliPlayerView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null after destroy so the null checks in the other lifecycle methods skip it.
        if (mAliPlayerView != null) {
            mAliPlayerView.onDestroy();
            mAliPlayerView = null;
        }
    }

    /**
     * Tries the sources in the same order onCreate reads them: vid, then local path, then url.
     */
    private void playVideo() {

        if (!TextUtils.isEmpty(mVid)) {
            mAliPlayerView.playWithVid(mVid);
        } else if (!TextUtils.isEmpty(mLocalPath)) {
            File file = new File(mLocalPath);
            // A path that does not exist or names a directory shows a toast and closes the screen
            // instead of reaching the player.
            if (file.exists() && file.isFile()) {
                mAliPlayerView.playWithPath(mLocalPath);
            } else {
                ToastUtil.showToast(getApplicationContext(), "文件不存在");
                finish();
            }
        }else if (!TextUtils.isEmpty(url)){
            mAliPlayerView.playWithUrl(url);
        }
    }

    /**
     * Registers with AppManager and hides the soft keyboard on start. It caches the visible screen
     * size in MyApplication.size only while that is null and copies the user's stored theme into
     * the application. It then applies the theme and the status bar setup.
     */
    private void setDefault() {
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (MyApplication.size == null){
            MyApplication.size = ScreenUtil.getScreenVisiable(this);
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // The theme key is the stored userId followed by "_EduTheme"; for userId "42" the key is
        // "42_EduTheme". Any value other than -1 overwrites app.theme.
        int theme = SharedPreferencesUtil.getInt(mContext, userId + "_EduTheme");
        MyApplication app = (MyApplication) getApplication();
        if(theme != -1){
            app.theme = theme;
        }
        setTheme(R.style.BaseAppThemeRight);
        initStatuBar();
    }

    /**
     * On API 21 and above the status bar becomes transparent with content laid out beneath it; on
     * API 24 and above the DecorView field mSemiTransparentStatusBarColor is also set to
     * transparent through reflection.
     */
    private void initStatuBar(){

        // 5.0以上系统状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 沉浸模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Any exception from the reflection, such as the class or field not existing on a
            // given system build, is ignored and the default tint stays.
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }
}
