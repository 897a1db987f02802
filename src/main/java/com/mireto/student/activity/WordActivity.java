package com.mireto.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.StatusBarUtil;

/**
 * 网页查看：查词结果页、外链资源等，显示 "url" 指向的网页，标题取 "title"（没有则为"查词"）
 */
public class WordActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_ads_info);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.edu_f_common_word_title);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        ll_headview.findViewById(R.id.edu_v_headview_right).setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_title.setText(TextUtils.isEmpty(title) ? "查词" : title);
        findViewById(R.id.edu_f_tv_content).setVisibility(View.GONE);
        findViewById(R.id.edu_f_imv_content).setVisibility(View.GONE);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout mll = (LinearLayout) findViewById(R.id.edu_f_common_word_container);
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
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
