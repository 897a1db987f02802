package com.mireto.common.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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

    private String accessToken;
    private String refreshToken;

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        instance = this;
        super.onCreate();
        // 恢复上次保存的令牌，自动登录时使用
        accessToken = SharedPreferencesUtil.getString(this, "token");
        refreshToken = SharedPreferencesUtil.getString(this, "refresh_token");
        initOkGo();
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
        OkGo.getInstance().init(this).setOkHttpClient(client);
    }

    /**
     * 登录成功后保存令牌
     */
    public void updateAccessToken(String access, String refresh) {
        accessToken = access;
        refreshToken = refresh;
        SharedPreferencesUtil.putString(this, "token", access == null ? "" : access);
        SharedPreferencesUtil.putString(this, "refresh_token", refresh == null ? "" : refresh);
        // 注册页会把令牌直接写进公共请求头：换令牌或退出时去掉，免得旧令牌盖过新的
        OkGo.getInstance().getCommonHeaders().headersMap.remove("Authorization");
    }

    /**
     * 退出登录时清除令牌
     */
    public void resetAccessToken() {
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
