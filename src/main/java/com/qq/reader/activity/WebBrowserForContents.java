package com.qq.reader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.reader.common.riskcheck.RiskCheckCallback;

/**
 * In-app browser: shows the page whose url comes in the extra "com.xx.reader.WebContent".
 */
public class WebBrowserForContents extends ReaderBaseActivity {

    public static final String WEB_CONTENT = "com.xx.reader.WebContent";

    /** The risk check waiting on this page's verification (the qurl "risk/verifySuccess|closeWeb" answers it). */
    public static RiskCheckCallback sRiskCheckCallback;

    public WebView mWebPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebPage = new WebView(this);
        mWebPage.getSettings().setJavaScriptEnabled(true);
        mWebPage.setWebViewClient(new WebViewClient());
        setContentView(mWebPage);
        String url = getIntent().getStringExtra(WEB_CONTENT);
        if (TextUtils.isEmpty(url) && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString(WEB_CONTENT);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebPage.loadUrl(url);
    }

    public RiskCheckCallback getRiskCheckCallback() {
        return sRiskCheckCallback;
    }

    /**
     * How far the back key moves in the page history: -1 goes back one page, 0 leaves the page
     * (subclasses return 0 on their bundled local pages).
     */
    public int canGoBackOrForward() {
        return mWebPage != null && mWebPage.canGoBack() ? -1 : 0;
    }

    @Override
    public void onBackPressed() {
        int steps = canGoBackOrForward();
        if (mWebPage != null && steps != 0) {
            mWebPage.goBackOrForward(steps);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebPage != null) {
            mWebPage.destroy();
        }
        super.onDestroy();
    }
}
