/*
 * Shared setup for web-page screens. initWebView lays out the header, hides the text and image
 * content views, and inserts a JavaScript-enabled WebView that keeps every link it is asked to
 * open inside itself. Subclasses call initWebView, set the returned title and load pages into
 * mWebView; onDestroy tears the WebView down.
 */
package com.mireto.common.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;

/**
 * 网页查看页的公共部分：头部返回键关闭页面，内容区放一个 WebView，链接在当前WebView内打开
 */
public abstract class WebBaseActivity extends BaseActivity {

    /**
     * Null until initWebView runs; onDestroy checks for that.
     */
    protected WebView mWebView;

    /**
     * 设置布局并建好 WebView，返回头部的标题，由子类填写
     */
    protected TextView initWebView() {
        setContentView(R.layout.edu_act_ads_info);
        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.edu_f_common_word_title);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        ll_headview.findViewById(R.id.edu_v_headview_right).setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        findViewById(R.id.edu_f_tv_content).setVisibility(View.GONE);
        findViewById(R.id.edu_f_imv_content).setVisibility(View.GONE);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout mll = (LinearLayout) findViewById(R.id.edu_f_common_word_container);
        // Built with the application context rather than the activity, then added to the container
        // so it fills it.
        mWebView = new WebView(getApplicationContext());
        mll.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 链接在当前WebView内打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loadUrl means the system does not hand the link to another
                // app; this view loads it instead.
                return true;
            }
        });
        return tv_title;
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
