/*
 * Sets up the process. It publishes itself and its context statically, restores saved tokens,
 * gives OkGo an OkHttp client that adds a bearer Authorization header, and installs a crash
 * logger. updateAccessToken and resetAccessToken keep the in-memory tokens, SharedPreferences and
 * OkGo's common headers in step. The interceptor reads the current accessToken on every request,
 * so a change applies from the next request on.
 */
package com.mireto.common.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * getInstance and getAppContext return null until onCreate has run.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    public static Context mContext;
    // 屏幕可见区域尺寸，由 BaseActivity 首次填入
    public static int[] size;
    // 宝宝保护期：上次退出后多久之内不允许再次进入（毫秒）
    public static long maxOutTimeMillis = 10 * 60 * 1000;
    public static String babyKeepTips = "宝宝保护期内，请休息一会儿再来学习吧！";

    public int theme;
    public boolean Flag;

    // 应用装上自己的处理之前的默认处理（Android 上由它结束进程）
    private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    private String accessToken;
    private String refreshToken;

    @Override
    public void onCreate() {
        // The static fields are set before super.onCreate, so anything reached from it can already
        // use them.
        mContext = getApplicationContext();
        instance = this;
        super.onCreate();
        // 恢复上次保存的令牌，自动登录时使用
        accessToken = SharedPreferencesUtil.getString(this, "token");
        refreshToken = SharedPreferencesUtil.getString(this, "refresh_token");
        initOkGo();
        // Installed after initOkGo. systemHandler was captured when the class loaded, so it is the
        // handler that was in place before this one.
        initCrashLog();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return mContext;
    }

    private void initOkGo() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // 按应用写的地址判断；请求地址被改写到其他服务器时，原地址放在 HttpUrl 类型的 tag 中
                        HttpUrl original = request.tag(HttpUrl.class);
                        // Example: with accessToken abc and no Authorization header, a request
                        // whose URL Urls.isAccessTokenLessRequest rejects goes out with
                        // Authorization: Bearer abc. A null or empty token sends the request
                        // unchanged.
                        String url = (original != null ? original : request.url()).toString();
                        // 需要令牌的请求统一加上 Authorization 头（已手动设置的不再覆盖）
                        if (!TextUtils.isEmpty(accessToken) && request.header("Authorization") == null
                                && !Urls.isAccessTokenLessRequest(url)) {
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + accessToken)
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // Every OkGo request in the app goes through this client, so the timeouts and the
        // interceptor apply to all of them.
        OkGo.getInstance().init(this).setOkHttpClient(client);
    }

    /**
     * 未捕获的异常：堆栈写到 /sdcard/crash/ 下的新文件，文件名记入 crashLog（主页下次打开时
     * SpaceUtil.uploadCrash 上传），再交给系统原来的默认处理
     */
    private void initCrashLog() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The name uses a timestamp to the second: crash- followed by 14 digits and .log.
                String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".log";
                File dir = new File("/sdcard/crash/");
                // The mkdirs result is ignored. If the directory is still missing, the
                // FileOutputStream throws, the catch prints the error, and the handler chain still
                // runs.
                dir.mkdirs();
                try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8"))) {
                    e.printStackTrace(out);
                    // 进程随即结束，要立即写入
                    SharedPreferencesUtil.commitString(MyApplication.this, "crashLog", name);
                } catch (IOException io) {
                    io.printStackTrace();
                }
                // Reached whether the file write worked or failed, so the earlier handler always
                // receives the exception.
                if (systemHandler != null) {
                    systemHandler.uncaughtException(thread, e);
                } else {
                    // 没有默认处理时（如在 JVM 上）照线程组的做法打印出来
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录成功后保存令牌
     */
    public void updateAccessToken(String access, String refresh) {
        accessToken = access;
        refreshToken = refresh;
        // A null token is saved as an empty string while the field keeps null; the interceptor
        // treats both as no token.
        SharedPreferencesUtil.putString(this, "token", access == null ? "" : access);
        SharedPreferencesUtil.putString(this, "refresh_token", refresh == null ? "" : refresh);
        // 注册页会把令牌直接写进公共请求头：换令牌或退出时去掉，免得旧令牌盖过新的
        OkGo.getInstance().getCommonHeaders().headersMap.remove("Authorization");
    }

    /**
     * 退出登录时清除令牌
     */
    public void resetAccessToken() {
        // Empty strings, not null, so getAccessToken returns an empty string after logout.
        accessToken = "";
        refreshToken = "";
        SharedPreferencesUtil.putString(this, "token", "");
        SharedPreferencesUtil.putString(this, "refresh_token", "");
        OkGo.getInstance().getCommonHeaders().headersMap.remove("Authorization");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
