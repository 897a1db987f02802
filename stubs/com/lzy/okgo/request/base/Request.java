// Stand-in for OkGo 3's com.lzy.okgo.request.base.Request: the builder shared by GET and POST and
// its execution on OkHttp (OkGo 3 rules: HTTP 404 and 5xx go to onError, every other response to
// onSuccess; callbacks on the main thread, onFinish last).
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {
    protected String url;
    protected Object tag;
    /**
     * cacheKey and cacheMode are stored but execute never reads them; OkGo 3 chooses its cache
     * policy from cacheMode.
     */
    protected String cacheKey;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** GET 把参数拼到地址上，POST 生成请求体 */
    protected abstract okhttp3.Request.Builder generateRequest(HttpUrl url, AbsCallback<T> callback);

    /** 地址（按 mireto.server 改写）+ 公共请求头 + 本请求的请求头 */
    protected Call generateCall(AbsCallback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) throw new IllegalArgumentException("bad url: " + url);
        okhttp3.Request.Builder builder = generateRequest(OkGo.redirect(httpUrl), callback);
        HttpHeaders all = new HttpHeaders();
        // Common headers are read when the call is built, so headers added to OkGo after this
        // request was created still apply; OkGo 3 copies them in the request's constructor
        // instead. The request's own headers are put second, so they win on a shared name.
        all.put(OkGo.getInstance().getCommonHeaders());
        all.put(headers);
        for (Map.Entry<String, String> entry : all.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        builder.tag(tag);
        // 应用写的原地址，供拦截器按原地址判断是否带令牌
        builder.tag(HttpUrl.class, httpUrl);
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    /** 异步执行，回调在主线程 */
    public void execute(final AbsCallback<T> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                Call call;
                try {
                    call = generateCall(callback);
                } catch (Throwable e) {
                    deliver(callback, Response.<T>error(e, null), false);
                    return;
                }
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(callback, Response.<T>error(e, call), false);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        int code = response.code();
                        try {
                            if (code == 404 || code >= 500) {
                                deliver(callback, Response.<T>error(new IOException("network error! http response code is "
                                        + code), call), false);
                                return;
                            }
                            T body = callback.convertResponse(response);
                            deliver(callback, Response.success(body, call), true);
                        } catch (Throwable e) {
                            deliver(callback, Response.<T>error(e, call), false);
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response, final boolean success) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            }
        });
    }
}
