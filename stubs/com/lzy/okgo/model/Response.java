// Stand-in for OkGo 3's com.lzy.okgo.model.Response: the converted body, or the failure, of a call.
package com.lzy.okgo.model;

import okhttp3.Call;

public final class Response<T> {
    private T body;
    private Throwable throwable;
    private Call rawCall;

    public static <T> Response<T> success(T body, Call rawCall) {
        Response<T> response = new Response<>();
        response.body = body;
        response.rawCall = rawCall;
        return response;
    }

    /** 网络失败、HTTP 404 或 5xx、转换出错 */
    public static <T> Response<T> error(Throwable throwable, Call rawCall) {
        Response<T> response = new Response<>();
        response.throwable = throwable;
        response.rawCall = rawCall;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return throwable;
    }

    public Call getRawCall() {
        return rawCall;
    }
}
