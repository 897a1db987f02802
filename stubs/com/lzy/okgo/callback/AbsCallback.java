// Stand-in for OkGo 3's com.lzy.okgo.callback.AbsCallback: the request callback the app extends.
// Every method runs on the main thread except convertResponse, which runs on OkHttp's thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** 请求发出之前调用，可在此修改请求（如添加请求头） */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** HTTP 404、5xx 以外的响应都到这里，body 为 convertResponse 的结果 */
    public abstract void onSuccess(Response<T> response);

    /** 读到缓存时调用（当前只用 NO_CACHE，不会调用） */
    public void onCacheSuccess(Response<T> response) {
    }

    /** 网络失败、HTTP 404 或 5xx、转换出错 */
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (exception != null) exception.printStackTrace();
    }

    /** onSuccess / onError 之后调用 */
    public void onFinish() {
    }

    public void uploadProgress(Progress progress) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** 在子线程中把原始响应转换为 T */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
