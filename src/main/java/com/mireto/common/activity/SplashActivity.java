/*
 * Splash screen that shows an optional ad image from the launching intent, counts down three
 * seconds, then checks the current session with the server and routes the user to the screen for
 * their role. A Timer thread posts messages to the main-thread handler: message 0 refreshes the
 * skip-button label and message 1 runs loginUser, which the skip button and the ad image also
 * call. loginUser cancels the timer. On success it asks to activate the account (ActiviCode),
 * falls back to LoginActivity, or hands the user to jumpToByAuth, which stores profile values in
 * shared preferences and opens the role's main screen. When the last exit lies within
 * MyApplication.maxOutTimeMillis, none of this starts: a sound plays and a blocking dialog lets
 * the user only quit the app.
 */
package com.mireto.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.ActiveAds;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    /**
     * Ad passed in by the launching intent under "ads"; when it is null no image is loaded and
     * tapping the image does nothing.
     */
    private ActiveAds ads;
    private Button btn_skip;
    /**
     * Seconds left on the countdown. onResume does not reset it, so after a pause and resume the
     * countdown continues from the current value.
     */
    private int time = 3;
    private Timer timer;
    /**
     * Created on the thread that builds the activity, so messages sent from the Timer thread are
     * handled on the UI thread, where updating btn_skip and starting activities is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With time starting at 3, the first two ticks show 跳过(2) and 跳过(1); the third
                    // tick reaches 0 and sends message 1 instead.
                    btn_skip.setText("跳过(" + time + ")");
                    break;
                case 1:
                    loginUser();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private AlertDialog dialog;
    /**
     * Set when the protection dialog is shown; onResume then schedules no countdown, so the
     * dialog's exit button is the only way forward.
     */
    private boolean isUnderBabyKeep = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_splash);
        ads = (ActiveAds) getIntent().getSerializableExtra("ads");
        initView();
    }

    private void initView() {
        ImageView image = (ImageView) findViewById(R.id.edu_act_image);
        btn_skip = (Button) findViewById(R.id.button);
        if (ads != null) {
            EduResource resource = ads.getResource();
            if (resource != null) {
                // 用glide加载
                GlideLoadUtils.getInstance().glideLoad(this.mContext, resource.getFullPath(),
                        image);
            }
        }
//        设置时间停留：从文件中读取保存的时间，如果在保护期内，不进入应用
        SharedPreferences sp = getApplicationContext().getSharedPreferences("CheckTime",
                0);
        sp.edit();
        // On first run the stored value is 0, so now minus it far exceeds the limit and the check
        // below passes.
        long outTime = sp.getLong("outTime", 0);//上次退出的时间 若第一次忽略
        long now = System.currentTimeMillis();
        if ((now - outTime) < MyApplication.maxOutTimeMillis) {
            // Returning here leaves both click listeners unset, so neither the skip button nor the
            // ad image can start the login.
            showBabyKeepAndExitDialog(this);
            isUnderBabyKeep = true;
            return;
        }
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip button goes through the handler, the same path the countdown takes when
                // it reaches zero.
                handler.sendEmptyMessage(1);
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ads != null) {
                    String url = ads.getUrl();
                    JumpModel jump;
                    // For a child-app ad the entity id goes into content, its name into title and
                    // its alias into alias.
                    if (ads.getAttrItem() != null) {//跳转子应用
                        StudyTreeEntity entity = ads.getAttrItem();
                        jump = new JumpModel("childApp", entity.getId(), entity.getName(), entity.getAlias());
                    } else {
                        //当前只可能是URL和纯图片
                        // Stored for every such ad: ADSActivity loads the link when there is one
                        // and shows the description otherwise.
                        jump = new JumpModel("url", url, ads.getName());
                        jump.setId(ads.getId());
                    }
                    // With HTML escaping disabled, characters such as & and = in a URL are written
                    // as they are rather than as unicode escapes. By Gson's default, null fields
                    // such as alias for URL ads are left out of the JSON.
                    SharedPreferencesUtil.putString(mContext, "jumpChild",
                            new GsonBuilder().disableHtmlEscaping().create().toJson(jump));
                    loginUser();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // A new daemon Timer is needed on each resume because onPause cancels the previous one,
        // and a cancelled Timer cannot be scheduled again.
        timer = new Timer(true);
        if (!isUnderBabyKeep) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. Clamping at 0 makes every later tick send message
                    // 1 instead of counting below zero, until loginUser cancels the timer.
                    time--;
                    if (time < 0) {
                        time = 0;
                    }
                    handler.sendEmptyMessage(time == 0 ? 1 : 0);
                }
            }, 1000, 1000);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the ticks while the splash is hidden; timer is set here because onResume always
        // runs before onPause.
        timer.cancel();
        super.onPause();
    }

    private void enterHomeActivity() { // 用来进入首页
        // Fallback for no network, missing or unreadable session data, request errors, some
        // account states and unknown roles.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void loginUser() {
        // Cancelling the timer and removing any queued message 1 keeps a tick that fired just
        // before this call from running loginUser a second time.
        timer.cancel();
        handler.removeMessages(1);

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(
                    R.string.edu_connect_wrong));
            enterHomeActivity();
        } else {
            String url = "https://www.edu-app.example/userauth/me";
            // NO_CACHE makes the session check reflect the server's current answer rather than an
            // earlier stored response.
            PostRequest<String> request = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE);
            request.execute(new EduCallback<String>() {

                @Override
                public void onSuccess(Response<String> response) {
                    String responseString = response.body();
                    LoginUserModel data = Convert.fromJson(responseString, LoginUserModel.class);

                    // A null user or any other runtime failure while reading the model is caught
                    // below and sends the user to LoginActivity.
                    try {
                        if (data != null) {
                            LoginUserModel.Principal principal = data.getPrincipal();
                            if (principal != null) {
                                String auth = principal.getRole();//ROLE_TEACHER  ROLE_STUDENT
                                LoginUserModel.Principal.User user = principal.getUser();
                                String userId = user.getId();
                                String loginName = user.getLoginName();
                                Integer status = user.getStatus();
                                SharedPreferencesUtil.putString(mContext, "userId", userId);
                                SharedPreferencesUtil.putString(mContext, "LoginName", loginName);
                                SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                                SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());
                                // Routing uses auth from the principal, while this role from the
                                // user object decides whether the account status is checked.
                                String role = user.getRoleEnName();
                                // The non-short-circuit | evaluates both comparisons but gives the
                                // same result as ||; only students and teachers have their status
                                // checked.
                                if (TextUtils.equals(role, "ROLE_STUDENT") |
                                        TextUtils.equals(role, "ROLE_TEACHER")) {
                                    // A null status sends the user to log in again.
                                    if (status == null) {
                                        EloadingDialog.cancle();
                                        enterHomeActivity();
                                        return;
                                    }
                                    // Status 1 continues to routing. 0 offers activation, and 2
                                    // shows the support message, sending students to LoginActivity
                                    // with jumpToPay set. 4 reports an expired activation. Any
                                    // other value only closes the loading dialog and returns.
                                    if (status != 1) {
                                        EloadingDialog.cancle();
                                        if (status == 0) {
                                            //显示对话框询问 是否激活
                                            showNormalDialog();
                                        } else if (status == 2) {
                                            ToastUtil.showShortToast(mContext.getResources().getString(R.string.app_support));
                                            if (TextUtils.equals(role, "ROLE_STUDENT")) {
                                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                                intent.putExtra("jumpToPay", true);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                enterHomeActivity();
                                            }
                                        } else if (status == 4) {
                                            ToastUtil.showShortToast("已过激活日期");
                                            enterHomeActivity();
                                        }
                                        return;
                                    }
                                }

                                // Reached by a student or teacher whose status is 1, or by a user
                                // whose role is neither, whatever the status.
                                jumpToByAuth(auth, user);
                            } else {
                                EloadingDialog.cancle();
                                enterHomeActivity();
                            }
                        } else {
                            EloadingDialog.cancle();
                            enterHomeActivity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EloadingDialog.cancle();
                        enterHomeActivity();
                    }

                }

                @Override
                public void onError(Response<String> response) {
                    // A network or HTTP failure sends the user to log in rather than leaving the
                    // splash on screen.
                    super.onError(response);
                    EloadingDialog.cancle();
                    enterHomeActivity();
                }
            });
        }
    }


    /**
     * description：  相差天数
     *
     * @param expDate 过期时间
     */
    private int chargeTime(String expDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss");
            Date curDate = new Date();
            Date mDate = formatter.parse(expDate);
            long from = curDate.getTime();
            long to = mDate.getTime();
            // Whole days until expiry, truncated toward zero: an expiry 7 days 23 hours away gives
            // 7 and passes the check below, 8 days gives -1, and a past date gives zero or a
            // negative count.
            int days = (int) ((to - from) / (1000 * 60 * 60 * 24));
            Log.e("TAG", "chargeTime: " + days);
            //判断七天内
            if (days > 7) {
                return -1;
            }
            // notify_time holds the day of the month of the last call that returned days; the
            // local named month holds DAY_OF_MONTH, so a second call on the same day returns -1.
            int latestMonth = SharedPreferencesUtil.getInt(mContext, "notify_time", -1);
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.DAY_OF_MONTH);
            if (month == latestMonth) {
                return -1;
            }
            SharedPreferencesUtil.putInt(mContext, "notify_time", month);
            return days;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, so an unparseable date gives the same -1 as "no
        // reminder".
        return -1;
    }

    /**
     * Stores profile fields and starts the main activity for the role in auth. Every recognised
     * role then closes the loading dialog, finishes the splash and records the login; an unknown
     * role goes to LoginActivity without recording. loginSucess is written only when a main screen
     * opens, not when the user is sent to choose a city.
     */
    private void jumpToByAuth(String auth, LoginUserModel.Principal.User user) {

        Company company = user.getCompany();

        if (company != null) {
            SharedPreferencesUtil.putString(mContext, "CompanyName", company.getName());
        }

        if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            Office office = user.getOffice();
            // A teacher without an office id goes to ProcessActivity's SetCityFragment. An empty
            // teacher office id still counts as set, whereas the student branch below also treats
            // an empty id as missing.
            if (office == null || office.getId() == null) {
                Intent cityIntent = new Intent(SplashActivity.this, ProcessActivity.class);
                cityIntent.putExtra("fragment", "SetCityFragment");
                startActivity(cityIntent);
            } else {
                Intent intent = new Intent(SplashActivity.this, TeacherMainActivity.class);
                startActivity(intent);
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
            }

        } else if (TextUtils.equals(auth, "ROLE_STUDENT")) {
            Office office = user.getOffice();
            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
            if (office == null || TextUtils.isEmpty(office.getId())) {
                Intent intent = new Intent(
                        mContext,
                        ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                mContext.startActivity(intent);
            } else {
                SharedPreferencesUtil.putString(mContext, "DefaultClass",
                        office.getId()); // 默认班级
                SharedPreferencesUtil.putString(mContext, "MyClassName",
                        office.getName()); // 班级名称
                SharedPreferencesUtil.putString(mContext, "MyOfficeType",
                        office.getType()); // 班级类型
                Intent intent = new Intent(SplashActivity.this, StudentMainActivity.class);
                startActivity(intent);
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
            }
        } else if (TextUtils.equals(auth, "ROLE_PARENT")) {//家长
            SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
            SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());
            Intent intent = new Intent(SplashActivity.this, ParentMainActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else if (TextUtils.equals(auth, "ROLE_ADMIN_SCHOOL")) {
            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            Intent intent = new Intent(SplashActivity.this, ManagerActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else if (TextUtils.equals(auth, "ROLE_AGENT")) {
            Intent intent = new Intent(SplashActivity.this,
                    AgentActivity.class);// 跳转到代理商角色首页
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else {
            EloadingDialog.cancle();
            ToastUtil.showShortToast("该账号无权限登录");
            enterHomeActivity();
            return;
        }
        EloadingDialog.cancle();
        finish();
        PointUtils.recordLogin("login");
    }
//弹出框询问用户是否激活
    private void showNormalDialog() {
        NormalPopuwindow pop = new NormalPopuwindow(this);
        EloadingDialog.cancle();
        pop.setTitle("此账号未激活，是否激活账号？");
        pop.showAtLocation(getWindow().getDecorView());
        // Only the right button is wired; it starts ActiviCode with the credentials saved in
        // preferences.
        pop.setRightCallback(new PopCallBack() {

            @Override
            public void onSuccess() {
                ActiviCode();
            }
        });
    }
    /**
     * Posts the saved login name and the AES-encrypted password to the activation endpoint, then
     * routes the returned user.
     */
    private void ActiviCode() {

        String name = SharedPreferencesUtil.getString(mContext, "userName");
        String pwd = SharedPreferencesUtil.getString(mContext, "password");
        // If either saved value is empty, no request is sent and the splash stays as it is.
        if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        HttpParams params = new HttpParams();
        params.put("uid", name);
        params.put("password", enString);
        String url = "https://www.edu-app.example/api/user/activeAccount";
        PostRequest<String> request = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE);
        request.params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String responseString = response.body();
                // checkError reports the failure itself, and returning leaves the splash open. A
                // successful body is parsed as a bare user object, not the principal wrapper used
                // in loginUser.
                boolean isError = ConnectUtil.checkError(mContext, responseString, "请求失败");
                if (isError) {
                    return;
                }
                LoginUserModel.Principal.User user = Convert.fromJson(responseString, LoginUserModel.Principal.User.class);
                String userId = user.getId();
                String userName = user.getLoginName();

                SharedPreferencesUtil.putString(mContext, "userId", userId);
                SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                SharedPreferencesUtil.putString(mContext, "ROLE", user.getRoleEnName());
                // Students are navigated here. Other roles go through jumpToByAuth, which finishes
                // the splash and records the login itself.
                if (TextUtils.equals(user.getRoleEnName(), "ROLE_STUDENT")) {
                    Office office = user.getOffice();
                    if (office != null) {
                        SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                        SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                    }
                    SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                    // Unlike jumpToByAuth, a student without a class goes to NoClassActivity here,
                    // and DefaultClass is not stored.
                    if (office == null || TextUtils.isEmpty(office.getId())) {
                        Intent intent = new Intent(SplashActivity.this, NoClassActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, StudentMainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    jumpToByAuth(user.getRoleEnName(), user);
                    return;
                }
                finish();
                PointUtils.recordLogin("login");
            }
        });
    }

    /**
     * 宝宝保护期弹窗提示
     */
    private void showBabyKeepAndExitDialog(final Activity activity) {

        // The sound starts before the dialog is built and plays independently of it.
        playMusic();
        //创建一个AlertDialog.Builder对象
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        //设置Content来显示一个信息
        alertDialogBuilder.setMessage(MyApplication.babyKeepTips).setCancelable(false).setPositiveButton("确定并退出",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getAppManager().AppExit(mContext);
                    }
                });

        //创建一个AlertDialog对象
        dialog = alertDialogBuilder.create();
        //对话框显示
        dialog.show();
    }

    private void playMusic() {
        AssetManager am = getAssets();
        MediaPlayer mp = new MediaPlayer();
        try {
            /**检索指定了相对路径的asset*/
            AssetFileDescriptor afd = am.openFd("shot.mp3");
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The caller owns the descriptor and may close it once setDataSource has returned.
            afd.close();
            // Releases the player when playback ends, so each call frees its own player; a failed
            // setup releases it in the catch instead.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            // prepare blocks until the local asset is ready, after which start begins playback at
            // once.
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("GsonUtils", "IOException" + e.toString());
            mp.release();
        }
    }

    /**
     * Shape of the JSON stored under jumpChild: attType is "childApp" or "url", content holds the
     * entity id or the ad URL, and title holds the name. id is set only for URL ads and alias only
     * for child apps, and Gson leaves out whichever is unset.
     */
    class JumpModel implements Serializable {
        private String id;
        private String attType;
        private String content;
        private String title;

        public void setId(String id) {
            this.id = id;
        }

        private String alias;

        public JumpModel(String attType, String content, String title) {
            this.attType = attType;
            this.content = content;
            this.title = title;
        }

        public JumpModel(String attType, String content, String title, String alias) {
            this.attType = attType;
            this.content = content;
            this.title = title;
            this.alias = alias;
        }
    }
}
