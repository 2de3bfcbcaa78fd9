package com.qq.reader.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.offline.OfflineBaseActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;

/**
 * The older web screen, on OfflineBaseActivity: the page whose url comes in the extra
 * "com.xx.reader.WebContent", served from the offline package where it holds the page, with the
 * common JS handlers and the page's qurls going to URLCenter. A page's search button (JSSearch)
 * searches through it.
 */
public class WebBrowser extends OfflineBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webbrowser_fragment_layout);
        mWebPage = findViewById(R.id.web_browser);
        initWebSettings();
        initJsEx(mWebPage);
        JsRegisterHandlerUtil.registerCommonHandlers(mJsEx, this, mWebPage, baseHandler, WebBrowserForContents.WEB_CONTENT);
        mWebPage.setWebViewClient(new YRendererTrackingWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                if (mJsEx.dispatchJs(mWebPage, url)) {
                    return true;
                }
                if (URLCenter.isMatchOnlyQURL(url)) {
                    try {
                        URLCenter.excuteURL(WebBrowser.this, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return getOfflineResponse(url);
            }
        });
        String url = getIntent().getStringExtra(WebBrowserForContents.WEB_CONTENT);
        if (TextUtils.isEmpty(url) || !canLoadUrl()) {
            finish();
            return;
        }
        mWebPage.loadUrl(resolveUrl(url));
    }

    @Override
    protected void onDestroy() {
        if (mJsEx != null) {
            mJsEx.release();
        }
        isWebViewDestroy = true;
        super.onDestroy();
    }

    /** Opens the app's search screen with the keyword. */
    public void jumpSreach(String key) {
        JumpActivityUtil.goSearch(this, key);
    }
}
