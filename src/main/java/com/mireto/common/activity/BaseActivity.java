/*
 * Shared base for the app's activities. onCreate registers the activity with AppManager and hides
 * the soft keyboard. It fills MyApplication.size once, copies a per-user saved theme value into
 * the application and makes the status bar transparent. onStop and onStart work as a pair: they
 * log a logout when the app leaves the foreground and a login when it returns, except in
 * LoginActivity and EduActMainActivity. backToLogin clears the stored password, resets the token
 * and restarts at LoginActivity. RepetitionService stores today's date and, when an app activity
 * is on top, shows a rest reminder on the main thread.
 */
package com.mireto.common.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.teacher.fragment.MyJzvdStd;

import java.lang.reflect.Field;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so it is null before that call.
     */
    public Context mContext;
    // 判断应用是否在前台运行
    private boolean isCurrentRunningForeground = true;


    /**
     * Uses the argument's class, not this activity's; for example, passing a LoginActivity returns
     * "LoginActivity".
     */
    public String getTag(BaseActivity activity) {
        return activity.getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Filled once per process, and later activities keep the stored value.
        if(MyApplication.size == null){
            MyApplication.size = ScreenUtil.getScreenVisiable(this);
        }

        String loginName = SharedPreferencesUtil.getString(mContext, "userId");
        // The key is built from the stored user id, so each user has a separate theme value, and a
        // result of -1 leaves app.theme unchanged.
        int theme = SharedPreferencesUtil.getInt(mContext, loginName + "_EduTheme");
        MyApplication app = (MyApplication) getApplication();
        if (theme != -1) {
            app.theme = theme;
        }
        setTheme(R.style.BaseAppThemeRight);
        initStatuBar();
    }

    private void initStatuBar() {
        // 适配全面屏
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // 修复 android 7.0+ 全面屏手机沉浸式bug
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // On API 24 and above, reflection sets a hidden DecorView field for the
                // semi-transparent status bar colour to transparent. If the class or field is
                // absent, the exception is swallowed and the bar keeps its default tint.
                Class sClassDecorView = Class.forName("com.android.internal.policy.DecorView");
                Field mSemiTransparentStatusBarColorField = sClassDecorView.getDeclaredField("mSemiTransparentStatusBarColor");
                mSemiTransparentStatusBarColorField.setAccessible(true);
                mSemiTransparentStatusBarColorField.setInt(getWindow().getDecorView(), Color.TRANSPARENT);

            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked after super.onStop, a false result means the whole app has gone to the
        // background, not just a move between its own activities. The field starts true, so
        // onStart on this instance logs a login only after an onStop has stored false.
        isCurrentRunningForeground = isRunningForeground();

        // This is true only when the app is in the background and this class is neither
        // LoginActivity nor EduActMainActivity. WordSentPred also records a speech-evaluation page
        // stop.
        if (!isCurrentRunningForeground
                &!(TextUtils.equals(this.getClass().getSimpleName(), "LoginActivity")
                |TextUtils.equals(this.getClass().getSimpleName(), "EduActMainActivity"))) {
            if(TextUtils.equals(this.getClass().getSimpleName(), "WordSentPred")){
                PointUtils.recordPage("speechevaluation","stop");
                PointUtils.recordLogin("logout");
            } else {
                PointUtils.recordLogin("logout");
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Uses the flag left by this instance's last onStop, and the flag is not reset here. For
        // example, if onStop found the app hidden, the next onStart logs a login, and the flag
        // stays false until the next onStop.
        if (!isCurrentRunningForeground
                &!(TextUtils.equals(this.getClass().getSimpleName(), "LoginActivity")
                |TextUtils.equals(this.getClass().getSimpleName(), "EduActMainActivity"))) {
            if(TextUtils.equals(this.getClass().getSimpleName(), "WordSentPred")){
                PointUtils.recordPage("speechevaluation", "start");
                PointUtils.recordLogin("login");
            } else {
                PointUtils.recordLogin("login");
            }
        }
    }

    public boolean isRunningForeground() {
        try {

            ActivityManager activityManager = (ActivityManager) this
                    .getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager
                    .getRunningAppProcesses();
            // 枚举进程
            if (appProcessInfos == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                // Returns true only when a process with foreground importance has this app's
                // process name.
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcessInfo.processName.equals(this.getApplicationInfo().processName)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onResume() {
        // The transition is set before super.onResume, so every subclass gets a fade on resume.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        super.onResume();
    }

    /* 返回登录页面 */
    public void backToLogin(Context mContext) {
        try {
            // The password is cleared on every call, even when the user is already logged out.
            SharedPreferencesUtil.putString(mContext, "password", "");
            // A stored "false" means logout has already run, so repeated calls stop here and
            // LoginActivity is started only once.
            if (TextUtils.equals(SharedPreferencesUtil.getString(mContext, "loginSucess"), "false")) {
                return;
            }
            SharedPreferencesUtil.putString(mContext, "loginSucess", "false");
            MyApplication app = MyApplication.getInstance();
            app.resetAccessToken();
            // All tracked activities are finished first, and the new-task flag lets startActivity
            // work from a non-activity context.
            AppManager.getAppManager().finishAllActivity();
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setClass(mContext, LoginActivity.class);
            mContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // If MyJzvdStd.backPress() returns true, the press is consumed and normal back handling is
        // skipped.
        if (MyJzvdStd.backPress()) { return;}
        super.onBackPressed();
    }

    /**
     * IntentService runs onHandleIntent on a worker thread, which is why the dialog is posted to
     * the main looper.
     */
    public static class RepetitionService extends IntentService {
        public RepetitionService(){
            //必须实现无参的构造函数
            //参数是IntentService类名
            super("RepetitionService");
        }
        public static final String TAG = "RepetitionService";

        /**
         * Because these values are fields, a value from an earlier intent remains when
         * getRunningTasks returns an empty list.
         */
        private String curAppTaskPackgeName;
        private String curAppTaskClassName;

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // 获取正在运行的App Task
            Context context = getApplicationContext();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> appTasks = manager
                    .getRunningTasks(Integer.MAX_VALUE);

            // Index 0 is the most recent task, and its top activity decides whether the reminder
            // appears.
            if (appTasks.size() > 0) {
                // 获取栈顶Task的包名
                curAppTaskPackgeName = appTasks.get(0).topActivity
                        .getPackageName();
                // 获取栈顶Task的具体Activity类
                curAppTaskClassName = appTasks.get(0).topActivity
                        .getClassName();
            }
            // The date is saved under babyDate on every intent, whether or not a dialog follows.
            String currentDate = CalendarUtil.getCurrentDate();
            SharedPreferencesUtil.putString(getApplicationContext(),"babyDate",currentDate);
            String packageName="com.mireto";
            // The dialog appears only when the top task's package equals the app package and its
            // top class name contains that string.
            if (curAppTaskPackgeName != null
                    && curAppTaskPackgeName.equals(packageName)
                    && curAppTaskClassName.indexOf(packageName) != -1) {
                // A dialog needs an activity window, so it is built on AppManager's current
                // activity.
                Activity currentActivity = AppManager.getAppManager()
                        .currentActivity();
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(currentActivity);
                normalDialog.setTitle("提示");
                normalDialog.setMessage("您已经持续学习1个小时了，请休息一下吧!");
                // The close button has an empty listener, and the dialog's default dismissal on a
                // button click closes it.
                normalDialog.setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                final Handler mHandler = new Handler(Looper.getMainLooper());
                // The thread only posts to the main-looper Handler, so show() runs on the UI
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                normalDialog.show();
                            }
                        });
                    }
                }.start();
            }

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
