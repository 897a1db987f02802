/*
 * Shows an ad page opened with the "adsId", "url" and optional "title" extras. When a url is
 * given, a WebView is created in code, added to the container and loads that url, with followed
 * links kept inside the same WebView. Separately, a request keyed by adsId fetches the ad details
 * and a referral code. If the ad has no url but has a description, the description is shown as an
 * image when it starts with "http" and as text otherwise. The header's share button appears once
 * ad data arrives and opens ShareImagePop only when both the shared resource and the referral code
 * are present.
 */
package com.mireto.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.ActiveShare;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.EduResource;
import com.mireto.student.view.ShareImagePop;
import com.mireto.teacher.callback.EduCallback;

public class ADSActivity extends BaseActivity {

    private LinearLayout ll_headview;
    private LinearLayout mll;
    private WebView mWebView;
    private ImageView image;
    private TextView tv_content;
    private String url;
    private String adsId;
    /**
     * Both are filled by the initDatas callback and read by the share button's click handler.
     */
    private EduResource shareRes;
    private String shareCode;
    private String title;
    private TextView tv_right;
    private ImageView imv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_ads_info);
        adsId = getIntent().getStringExtra("adsId");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initView();
    }

    private void initView() {
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_common_word_title);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        if (title != null) {
            tv_title.setText(title);
        }
        tv_right.setText("分享");
        // Kept invisible until the response contains an actAds section.
        tv_right.setVisibility(View.INVISIBLE);

        mll = (LinearLayout) findViewById(R.id.edu_f_common_word_container);
        tv_content = (TextView) findViewById(R.id.edu_f_tv_content);
        image = (ImageView) findViewById(R.id.edu_f_imv_content);

        if (!TextUtils.isEmpty(url)) {
            // WebView加载web资源
            mWebView = new WebView(getApplicationContext());
            // The WebView is added to mll in code, so destroyWebView has to detach it from that
            // parent.
            mll.addView(mWebView);
            mWebView.loadUrl(url);
            //启用支持javascript
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
        }
        // Must run after the WebView is created, because the WebViewClient is attached only when
        // mWebView is non-null.
        setClick();
        initDatas();
    }

    private void initDatas() {
        // When offline, a toast is shown and no request is sent, so the share button stays hidden.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.eduapp.example/api/user/getReferralCode?adsId=" + adsId;

        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError returns true for an error response and shows the given message
                // itself, so the callback just stops.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error)
                    return;
                ActiveShare data = Convert.fromJson(json, ActiveShare.class);
                // Without actAds, only the referral code is stored below and the share button
                // stays hidden.
                if (data.getActAds() != null) {
                    shareRes = data.getActAds().getSharedResource();
                    tv_right.setVisibility(View.VISIBLE);
                    String desc = data.getActAds().getDesc();
                    String adsUrl = data.getActAds().getUrl();
                    if (TextUtils.isEmpty(adsUrl) && !TextUtils.isEmpty(desc)) {
                        if (desc.startsWith("http") | desc.startsWith("https")) {
                            image.setVisibility(View.VISIBLE);
                            tv_content.setVisibility(View.GONE);
                            GlideLoadUtils.getInstance().glideLoad(mContext, desc, image);
                        } else {
                            image.setVisibility(View.GONE);
                            tv_content.setVisibility(View.VISIBLE);
                            tv_content.setText(desc);
                        }
                    }
                }
                // Stored even when actAds is null, but sharing still needs shareRes as well.
                shareCode = data.getReferralCode();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values come from the network response, so a tap before it arrives, or after
                // a failed one, does nothing.
                if (shareRes != null && !TextUtils.isEmpty(shareCode)) {
                    ShareImagePop pop = new ShareImagePop(ADSActivity.this);
                    pop.initData(shareRes, shareCode);
                    pop.showAtLocation(ADSActivity.this.getWindow().getDecorView());
                }
            }
        });
        if (mWebView != null) {
            // 链接在当前WebView内打开
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the url here and returning true keeps navigation inside this WebView
                    // instead of passing the link to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy().
        destroyWebView();
        super.onDestroy();
    }

    /**
     * 销毁WebView
     */
    public void destroyWebView() {
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
