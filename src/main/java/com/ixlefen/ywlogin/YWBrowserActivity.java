/*
 * Shows one web page in a full-screen WebView built in code. onCreate closes at once with
 * RESULT_CANCELED when the "Url" extra is missing or empty, and otherwise loads it with JavaScript
 * and DOM storage on. Back walks the WebView's own history first and leaves only when that history
 * is empty, and onDestroy releases the WebView. The field stays null on the early-exit path, which
 * is why the later methods check it.
 */
package com.ixlefen.ywlogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The sign-in SDK's web page (register, password login, account check): shows the "Url" extra
 * that YWLogin.webLogin opens it with. Leaving it without a sign-in answers RESULT_CANCELED.
 */
public class YWBrowserActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("Url");
        if (TextUtils.isEmpty(url)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
