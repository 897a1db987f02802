/*
 * Reuses the shared web screen to show a single page, and makes Back step through that page's
 * history before it closes the screen.
 */
package com.mireto.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.mireto.common.activity.WebBaseActivity;

/**
 * 网页查看：查词结果页、外链资源等，显示 "url" 指向的网页，标题取 "title"（没有则为"查词"）
 */
public class WordActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        TextView tv_title = initWebView();
        tv_title.setText(TextUtils.isEmpty(title) ? "查词" : title);
        // With no url, loadUrl is not called on null or empty text, and the web view stays
        // unloaded under the title.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers Back arriving before the web view exists. Without the canGoBack
        // step, the first Back would close the screen even after the user had followed links.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
