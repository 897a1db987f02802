/*
 * Opens a document in the web view supplied by WebBaseActivity. onCreate reads the extras, sets
 * the title and starts initDatas, which picks one lookup: resId takes precedence, then documentId,
 * and otherwise it only shows a toast. Both requests pass the response to ConnectUtil.checkError
 * and hand the resulting file address to showDoc. showDoc loads PDF, text and HTML files directly
 * and routes any other type through an online viewer.
 */
package com.mireto.parent.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.WebBaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * 文档查看。extras：resId（资源 id，可无）、documentId（文档 id）、title、type（word/ppt/pdf…）。
 * 有资源 id 时取资源详情里的文件地址，否则向文档服务查文档地址；Office 文档经在线预览打开
 */
public class DOCActivity extends WebBaseActivity {

    private String resId;
    private String documentId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of these extras may be absent. A null title leaves the default title, and null or
        // empty ids are handled in initDatas.
        resId = getIntent().getStringExtra("resId");
        documentId = getIntent().getStringExtra("documentId");
        String title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        initView(title);
        initDatas();
    }

    private void initView(String title) {
        TextView tv_title = initWebView();
        if (title != null) {
            tv_title.setText(title);
        }
    }

    private void initDatas() {
        // Without a connection nothing is requested, and the page stays empty apart from the
        // toast.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (!TextUtils.isEmpty(resId)) {
            String url = "https://www.edu-service.example/resource/resourceController/getResourcesDetailInfo?ids=" + resId
                    + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "文档获取失败");
                    // A true result ends the callback without loading anything.
                    if (error) return;
                    List<EduResource> list = Convert.jsonToList(json, EduResource[].class);
                    if (list != null && !list.isEmpty()) {
                        // Only the first resource's path is used, even when the response lists
                        // several.
                        showDoc(list.get(0).getFullPath());
                    } else {
                        ToastUtil.showShortToast("文档不存在");
                    }
                }
            });
        } else if (!TextUtils.isEmpty(documentId)) {
            OkGo.<String>get(Urls.URL_GET_DocInfoFromDocId + documentId).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "文档获取失败");
                    if (error) return;
                    try {
                        // optString returns "" for a missing "url", which showDoc treats as no
                        // document.
                        showDoc(new JSONObject(json).optString("url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast("文档获取失败");
                    }
                }
            });
        } else {
            ToastUtil.showShortToast("暂不支持该资源");
        }
    }

    private void showDoc(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtil.showShortToast("文档不存在");
            return;
        }
        // Lowercased only for the extension checks; the original address is what gets loaded. For
        // example, "A.PDF" matches ".pdf". Anything else, such as .docx, goes to the viewer with
        // the address encoded so that only ':' and '/' stay literal, turning a space into %20 and
        // '&' into %26.
        String lower = fileUrl.toLowerCase();
        // A type of "pdf" forces direct loading even when the address has no .pdf ending.
        boolean isPdf = TextUtils.equals(type, "pdf") || lower.endsWith(".pdf");
        if (isPdf || lower.endsWith(".txt") || lower.endsWith(".html")) {
            mWebView.loadUrl(fileUrl);
        } else {
            // Office 文档用在线预览打开
            mWebView.loadUrl("http://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(fileUrl, ":/"));
        }
    }
}
