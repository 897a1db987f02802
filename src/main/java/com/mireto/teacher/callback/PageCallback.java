/*
 * Parses each response body as JSON into T with Gson, first routing to login when the token is
 * rejected.
 */
package com.mireto.teacher.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 分页数据回调：按匿名子类的泛型参数把返回内容解析成 T
 */
public abstract class PageCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        String body = response.body() == null ? "" : response.body().string();
        if (response.code() == 401 || body.contains("invalid_token")) {
            EduCallback.backToLogin();
        }
        // T comes from the direct subclass's type argument, so a raw or indirect subclass fails
        // this cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(body, type);
    }
}
