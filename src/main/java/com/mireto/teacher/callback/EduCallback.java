/*
 * OkGo callback base that returns each response body as its raw string. On a 401 response, or a
 * body containing "invalid_token", it also sends the app back to the login screen through the
 * current BaseActivity.
 */
package com.mireto.teacher.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.AppManager;

/**
 * 通用网络回调：返回原始字符串；令牌失效（401 / invalid_token）时回到登录页
 */
public abstract class EduCallback<T> extends AbsCallback<T> {

    /**
     * The body is cast to T unchecked, so T must be String or a supertype of it; otherwise a
     * ClassCastException surfaces where the result is used.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // A null body becomes an empty string, so the token check and the return below still work.
        String body = response.body() == null ? "" : response.body().string();
        if (response.code() == 401 || body.contains("invalid_token")) {
            // Conversion continues after the redirect is scheduled, and the body is still
            // returned.
            backToLogin();
        }
        return (T) body;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
    }

    /* 登录过期，走 BaseActivity.backToLogin 返回登录页 */
    static void backToLogin() {
        // The call is posted to the main looper, so the activity call runs on the main thread
        // whatever thread convertResponse ran on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppManager.getAppManager().currentActivity();
                // Only a BaseActivity on top of the AppManager stack is redirected; for any other
                // activity nothing happens.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).backToLogin(MyApplication.getAppContext());
                }
            }
        });
    }
}
