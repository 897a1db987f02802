/*
 * Hands the raw response body to OkGo callers as a string, cast to T.
 */
package com.mireto.teacher.callback;

import com.lzy.okgo.callback.AbsCallback;

/**
 * 获取令牌（密码授权）的回调：返回原始字符串，不带令牌，也不做登录过期处理
 */
public abstract class MyTokenCallback<T> extends AbsCallback<T> {

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // A null body becomes an empty string.
        return (T) (response.body() == null ? "" : response.body().string());
    }
}
