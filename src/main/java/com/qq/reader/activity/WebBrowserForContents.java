package com.qq.reader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser: shows the page whose url comes in the extra "com.xx.reader.WebContent".
 */
public class WebBrowserForContents extends ReaderBaseActivity {

    public static final String WEB_CONTENT = "com.xx.reader.WebContent";

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(WEB_CONTENT);
        if (TextUtils.isEmpty(url) && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString(WEB_CONTENT);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
