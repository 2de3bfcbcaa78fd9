/*
 * Abstract base for web-page fragments that configures a FixedWebView's settings and JavaScript
 * bridge, answers resource requests from local sources, and forwards fragment lifecycle events to
 * the view through X5Util. getResource tries the offline package, then the server's offline
 * response, then an image stream for .jpg/.png URLs, and returns null when none applies. Pause and
 * resume reach the view only while the fragment is user-visible.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

import android.view.View;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.offlinewebview.offline.OfflinePackManager;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.component.offlinewebview.web.utils.WebUtil;
import com.qq.reader.utils.X5Util;
import com.qq.reader.view.FixedWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.ixlefen.baseutil.YWNetUtil;

import java.io.InputStream;

public abstract class OfflineBaseFragmentWeb extends OfflineBaseFragment {
    protected FixedWebView mWebPage;
    protected WebSettings mWebSettings;
    protected View root;

    private WebResourceResponse getLocalResource(String url) {
        return null;
    }

    /**
     * The user agent is set and JS interfaces are removed on mWebPage, while the JavaScript
     * switches are set on the webView argument, so callers pass mWebPage for both to refer to one
     * view.
     */
    protected void bindJavaScript(WebView webView) {
        mJsEx = new WebBrowserJsEx();
        mJsEx.setUserAgent(this.mWebPage);
        webView.getSettings().setJavaScriptEnabled(true);
        mJsEx.removeJsInterfaces(this.mWebPage);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    // Offline package first, then server cache, then network images.
    protected WebResourceResponse getResource(String url) {
        WebResourceResponse interceptRequest = OfflinePackManager.interceptRequest(url);
        if (interceptRequest != null) {
            return interceptRequest;
        }
        WebResourceResponse offlineResponse = OldServerUrl.getOfflineResponse(url);
        if (offlineResponse != null) {
            return offlineResponse;
        }
        InputStream image = null;
        // Only a plain suffix is checked: "a/cover.png" reaches getImage, but "a/cover.jpeg" or
        // "a/cover.png?v=1" do not.
        if (YWNetUtil.isValidUrl(url) && (url.endsWith(".jpg") || url.endsWith(".png"))) {
            image = getImage(url);
        }
        if (image != null) {
            return new WebResourceResponse("image/*", "base64", image);
        }
        return null;
    }

    protected void refreshBookShelf() {
        // Runs the page's own doUpdate function through a javascript: URL, so the loaded page must
        // define it.
        this.mWebPage.loadUrl("javascript:doUpdate()");
    }

    private WebResourceResponse getRemoteResource(String url) {
        return null;
    }

    @Override
    protected void initWebView() {
        // Any exception during setup is caught and printed, so the fragment continues with
        // whatever settings were applied; X5Util runs after WebUtil and can override its values.
        try {
            this.mWebSettings = this.mWebPage.getSettings();
            WebUtil.initSettings(this.mContext, this.mWebSettings);
            X5Util.configure(this.mWebSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The view is destroyed before the superclass tears down the fragment.
        X5Util.destroyWebView(this.mWebPage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Skipped when not user-visible, so a hidden fragment's view is neither paused here nor
        // resumed below.
        if (getUserVisibleHint()) {
            X5Util.onPauseWebView(this.mWebPage);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (getUserVisibleHint()) {
            X5Util.onResumeWebView(this.mWebPage);
        }
        super.onResume();
    }
}
