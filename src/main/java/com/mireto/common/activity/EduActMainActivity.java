/*
 * Acts as a launch screen that, once runtime permissions are settled, either restores a saved
 * session or sends the user to LoginActivity. onResume requests a fixed permission array on
 * Android 6.0 and above, or calls initView directly below that. initView pulls a "jumpChild" value
 * from the launching intent's data, shows the saved school name, then after one second calls the
 * account endpoint or opens the login page. The account response is screened by status for
 * students and teachers, and jumpToByAuth stores role data in SharedPreferences and opens that
 * role's main screen. An inactive account gets an activation popup whose response is routed the
 * same way, and most failure paths fall back to LoginActivity.
 */
package com.mireto.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.PwdUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EduActMainActivity extends BaseActivity {
    /**
     * Built in onResume only on Android 6.0 and above, so it stays null on older versions.
     */
    String[] permission;
    int Count = 0;


    /**
     * name and pwd are loaded from SharedPreferences in initView; ActiviCode sends them, so
     * activation relies on initView having run first.
     */
    private String name;
    private String pwd;
    /**
     * Created in initView; showNormalDialog uses it and is only reached through the delayed login
     * that initView schedules.
     */
    private NormalPopuwindow pop;
    /**
     * Set to false after the first permission result so initView is not started twice and no
     * later resume requests permissions again.
     */
    private Boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_main);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permissions start at Android 6.0 (M); below that they are granted at install, so
        // there is nothing to request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = new String[]{Manifest.permission.INTERNET,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.KILL_BACKGROUND_PROCESSES, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_SETTINGS, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.BROADCAST_STICKY, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE};

            // Runs on every resume; applyPermission itself stops requesting and stops calling
            // initView once flag has been cleared.
            applyPermission(permission);

        } else {
            initView();
            Log.e("TAG", "onRequestPermissionsResult: BBBB");
        }
    }

    /**
     * Requests the whole array at once with request code 1 if even one entry is missing, and the
     * answer arrives in onRequestPermissionsResult. When every entry is already granted, no
     * request is made and initView runs here, once.
     */
    private void applyPermission(String[] permission) {
        boolean needapply = false;
        int checkPermission;
        for (int i = 0; i < permission.length; i++) {
            checkPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    permission[i]);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                needapply = true;
            }
        }
        // The grant check above still runs when flag is false, but its result is then discarded.
        if (!flag) {
            return;
        }
        if (needapply) {
            ActivityCompat.requestPermissions(this, permission, 1);
        } else {
            flag = false;
            initView();
        }


    }

    private void initView() {
        Intent intent = getIntent();
        try {

            // Example: a data string ending in "info=ABC&from=x" splits on "info=" to
            // "ABC&from=x", then on "&from" to "ABC". With no data, getDataString returns null and
            // the split throws; without "info=", the index [1] throws. Either exception is caught
            // below, so a plain launch skips this block.
            String uri = intent.getDataString();
            String s = uri.split("info=")[1];
            String info = s.split("&from")[0];

            String decrypt = PwdUtil.decrypt(info);

            // Other activities tracked by AppManager are closed and the decrypted value is stored
            // only when parsing and decrypting did not throw.
            AppManager.getAppManager().finishAllActivity();//关闭所有Activity
            SharedPreferencesUtil.putString(mContext, "jumpChild", decrypt);

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tv_school = (TextView) findViewById(R.id.edu_text_school);
        String companyName = SharedPreferencesUtil.getString(mContext, "CompanyName");
        if (!TextUtils.isEmpty(companyName)) {
            tv_school.setText(companyName);
        }
        // Created before either delayed branch is scheduled, so pop is ready before loginUser can
        // reach showNormalDialog.
        pop = new NormalPopuwindow(this);
        String loginyet = SharedPreferencesUtil.getString(mContext, "loginSucess");
        name = SharedPreferencesUtil.getString(mContext, "userName");
        pwd = SharedPreferencesUtil.getString(mContext, "password");
        // A "tokenFor" value of "forOnce" sends the user to the login page even when credentials
        // are saved.
        String once = SharedPreferencesUtil.getString(mContext, "tokenFor");


        //已登录过 并且 有账号和密码 直接登录 否则跳转登录页面
        if (TextUtils.equals(loginyet, "true") && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd) && !TextUtils.equals(once, "forOnce")) {
            // Auto-login needs all four conditions: "loginSucess" equal to "true", non-empty saved
            // user name and password, and "tokenFor" not equal to "forOnce". Both branches wait
            // 1000 ms, so the splash layout stays visible for at least a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //跳转到登录操作
                    getExistActivity();
                }
            }, 1000);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //跳转到登录页面
                    enterHomeActivity();
                }
            }, 1000);
        }


    }


    /**
     * 自动登录 判断网络请求
     */
    private void getExistActivity() {
        // loginUser shows the offline toast and opens the login page itself.
        loginUser();
    }

    /**
     * 进入版本 登录界面
     */
    private void enterHomeActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 登录验证身份
     */

    public void loginUser() {
//        判断网络情况
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // With no network, the endpoint is not called and the user goes to the login page
            // instead.
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            enterHomeActivity();
            return;//如果返回，说明没有网络，返回登录页面
        }

        String url = "https://www.edu-platform.example/userauth/me";
        // NO_CACHE stops a stored response from standing in for the live session. No params or
        // body are set on this request here.
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)//
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Null results from the conversion are handled by the model != null check
                        // below.
                        LoginUserModel model = Convert.fromJson(json, LoginUserModel.class);
                        try {
                            if (model != null) {
                                //用户信息
                                LoginUserModel.Principal principal = model.getPrincipal();
                                if (principal != null) {

                                    String auth = principal.getRole();//用来判断权限
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    // A null user throws here; the catch block below then sends
                                    // the user to the login page.
                                    String id = user.getId();
                                    String loginName = user.getLoginName();
                                    // status is a boxed Integer, so null is tested first:
                                    // comparing a null status with 1 would throw on unboxing.
                                    Integer status = user.getStatus();//1 正常状态 0 未激活 2 已过期
                                    // These keys are written before the status checks, so they are
                                    // kept even when the account ends up at the login page or the
                                    // activation popup.
                                    SharedPreferencesUtil.putString(mContext, "userId", id);

                                    //本地保存登录名
                                    SharedPreferencesUtil.putString(mContext, "LoginName", loginName);
                                    SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                                    SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());

                                    // Status screening uses the user's getRoleEnName, while
                                    // routing in jumpToByAuth uses the principal's getRole; the
                                    // two values are read from different fields.
                                    String role = user.getRoleEnName();

                                    //如果学生和老师，需要判断账号状态，其他角色不用判断
                                    if (TextUtils.equals(role, "ROLE_STUDENT") | TextUtils.equals(role, "ROLE_TEACHER")) {
                                        if (status == null) {

                                            EloadingDialog.cancle();
                                            enterHomeActivity();
                                            return;
                                        }
                                        // A status other than 1, 0, 2 or 4 cancels the loading
                                        // dialog and returns without navigating, so this screen
                                        // stays up.
                                        if (status != 1) {
                                            EloadingDialog.cancle();
                                            //如果未激活
                                            if (status == 0) {
                                                //弹窗激活账号
                                                showNormalDialog();
                                            }
                                            //账号已过期请联系客服
                                            else if (status == 2) {
                                                ToastUtil.showShortToast(mContext.getResources().getString(R.string.app_support));
                                                if (TextUtils.equals(role, "ROLE_STUDENT")) {
                                                    Intent intent = new Intent(EduActMainActivity.this, LoginActivity.class);
                                                    // Expired students open the login page with
                                                    // "jumpToPay" set to true; expired teachers get the
                                                    // plain login page.
                                                    intent.putExtra("jumpToPay", true);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    enterHomeActivity();
                                                }

                                            } else if (status == 4) {
                                                //已过激活日期
                                                ToastUtil.showShortToast("已过激活日期");
                                                enterHomeActivity();

                                            }
                                            return;
                                        }
                                    }

                                    // Reached by students and teachers with status 1 and by every
                                    // other role whatever its status.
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
                            // Any runtime failure while reading the model, such as a missing user,
                            // ends here and falls back to the login page.
                            e.printStackTrace();
                            EloadingDialog.cancle();
                            enterHomeActivity();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {

                        // A failed request cancels the loading dialog and goes to the login page,
                        // as the offline case does.
                        super.onError(response);
                        EloadingDialog.cancle();
                        enterHomeActivity();
                    }
                });
    }

    /**
     * 以天为单位
     */
    private int chargeTime(String time) {
        // Returns the days until the given time, or -1 when it is more than 7 days away, was
        // already reported today, or cannot be parsed. Example: a time 3 days ahead returns 3 on
        // the first call of the day and stores today's day of month; a second call that day
        // returns -1.
        try {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date fromDate1 = new Date();
            Date toDate1 = simpleFormat.parse(time);
            long from1 = fromDate1.getTime();
            long to1 = toDate1.getTime();
            // Integer division truncates, so a time 36 hours ahead gives 1 day and a time already
            // past gives 0 or less, which counts as within 7 days.
            int days = (int) ((to1 - from1) / (1000 * 60 * 60 * 24));
            Log.e("TAG", "chargeTime: " + days);
            //过期时间不在7天内
            if (days > 7) {
                return -1;
            } else {
                // Only the day of month is stored and compared, so a value stored on the 5th also
                // matches the 5th of a later month.
                int notify_time = SharedPreferencesUtil.getInt(mContext, "notify_time", -1);
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                if (day == notify_time) {
                    return -1;
                } else {
                    SharedPreferencesUtil.putInt(mContext, "notify_time", day);
                }
            }

            return days;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Routes five known roles, each storing its own SharedPreferences keys and opening its screen;
     * any other role gets a toast and the login page. Teachers and students without an office open
     * ProcessActivity for city selection, and on that path "loginSucess" is not set to true here.
     */
    private void jumpToByAuth(String auth, LoginUserModel.Principal.User user) {
        Company company = user.getCompany();
        if (company != null) {
            // Stored for every role, including one that is then refused; initView shows this name
            // on the next launch.
            SharedPreferencesUtil.putString(mContext, "CompanyName", company.getName());
        }
        //老师登录方式
        if (TextUtils.equals(auth, "ROLE_TEACHER")) {
//                                保存有效期到SharedPreference
            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());

            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            Office office = user.getOffice();
            // Teachers need only a non-null office id, while students below also need it
            // non-empty, so a teacher with an empty id still opens TeacherMainActivity.
            if (office == null || office.getId() == null) {
                // The "fragment" extra names the screen ProcessActivity is asked to show, here
                // city selection.
                Intent intent = new Intent(this, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                startActivity(intent);

            } else {
                Intent intent = new Intent(this, TeacherMainActivity.class);
                startActivity(intent);
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
            }


        } else if (TextUtils.equals(auth, "ROLE_STUDENT")) {
            //学生登录方式
            Office office = user.getOffice();
            //                                                保存有效期到SharedPreference
            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
            if (office == null || TextUtils.isEmpty(office.getId())) {
                Intent intent = new Intent(mContext, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                mContext.startActivity(intent);
            } else {

                // A student's class id, name and type are stored only when an office id is
                // present.
                SharedPreferencesUtil.putString(mContext, "DefaultClass", office.getId());
                SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                Intent intent = new Intent(EduActMainActivity.this, StudentMainActivity.class);
                startActivity(intent);
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                Log.e("TAG", "jumpToByAuth: 1111");
            }


        } else if (TextUtils.equals(auth, "ROLE_PARENT")) {
            //家长登录方式
            SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
            SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());
            Intent intent = new Intent(this, ParentMainActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else if (TextUtils.equals(auth, "ROLE_ADMIN_SCHOOL")) {
            //企业管理员等角色登录方式
            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            Intent intent = new Intent(this, ManagerActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");

        } else if (TextUtils.equals(auth, "ROLE_AGENT")) {
            //代理商登录方式
            Intent intent = new Intent(this, AgentActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else {
            EloadingDialog.cancle();
            ToastUtil.showShortToast("该账号无权限登录");
            enterHomeActivity();//跳转到登录
            return;
        }
        // Common tail for the five routed roles: the loading dialog is closed, this activity is
        // finished and the login is recorded.
        EloadingDialog.cancle();
        finish();
        // finish() does not stop this method, so the login is still recorded after it.
        PointUtils.recordLogin("login");

    }


    /**
     * Only the right-hand button gets a callback here; confirming it starts account activation.
     */
    private void showNormalDialog() {

        EloadingDialog.cancle();
        pop.setTitle("此账号未激活，是否激活账号？");
        pop.showAtLocation(getWindow().getDecorView());
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                ActiviCode();
            }
        });
    }

    private void ActiviCode() {
        // Both values come from SharedPreferences via initView; either being empty blocks the
        // request.
        if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        String enString = "";
        try {
            // If encryption throws or returns an empty string, the stored password is sent
            // unencrypted instead.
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
        String url = "https://www.edu-platform.example/api/user/activeAccount";
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)//
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // When checkError reports an error, the method returns without navigating,
                        // leaving this screen up.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        // The body is read as a bare User, not wrapped in a Principal as in the
                        // loginUser response.
                        LoginUserModel.Principal.User user = Convert.fromJson(json, LoginUserModel.Principal.User.class);
                        String id = user.getId();
                        String userName = user.getLoginName();
                        SharedPreferencesUtil.putString(mContext, "userId", id);
                        //本地保存登录名
                        SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                        SharedPreferencesUtil.putString(mContext, "ROLE", user.getRoleEnName());


                        // Students are routed here: one without an office opens NoClassActivity, not
                        // city selection, and "loginSucess" is not written. Other roles go through
                        // jumpToByAuth, which finishes this screen and records the login itself.
                        if (TextUtils.equals(user.getRoleEnName(), "ROLE_STUDENT")) {
                            Office office = user.getOffice();
                            if (office != null) {
                                SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                                SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                            }
                            //                                            保存有效期到SharedPreference
                            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                            if (office == null || TextUtils.isEmpty(office.getId())) {
                                Intent intent = new Intent(EduActMainActivity.this, NoClassActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(EduActMainActivity.this, StudentMainActivity.class);
                                startActivity(intent);
                                Log.e("TAG", "jumpToByAuth: 2222");
                            }

                        } else {
                            jumpToByAuth(user.getRoleEnName(), user);
                            return;
                        }
                        // Only the student branch reaches this point; the other roles return after
                        // jumpToByAuth, which finishes the activity and records the login.
                        finish();
                        PointUtils.recordLogin("login");
                    }
                });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initView schedules a delayed navigation. This flag makes only the first permission
        // result start initView, and once it is cleared onResume requests no more; later results
        // only log.
        if (flag) {
            //检查是否获得了权限（Android6.0运行时权限）
            int checkPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_PHONE_STATE);
            // Only READ_PHONE_STATE is checked, and only to choose a log line; initView runs
            // whether it was granted or denied.
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                //没有获得权限
                Log.e("TAG", "onRequestPermissionsResult: No");
            } else {
                Log.e("TAG", "onRequestPermissionsResult: yes");

            }
            // initView runs before flag is cleared, once, for the first result received.
            initView();
            flag = false;
        }
        Log.e("TAG", "onRequestPermissionsResult: AAAAAAAAAAA---" + grantResults.length);
    }
}
