// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/** A FrameLayout holding a system web view; calls go on to it. There is no X5 core: getX5WebViewExtension() is null. */
public class WebView extends FrameLayout {
    private final SystemWebView mWebView;
    private WebViewCallbackClient mCallbackClient;
    private WebSettings mSettings;

    public WebView(Context context) { this(context, null); }
    public WebView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWebView = new SystemWebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public android.webkit.WebView getSystemWebView() { return mWebView; }
    public WebSettings getSettings() {
        if (mSettings == null) mSettings = new WebSettings(mWebView.getSettings());
        return mSettings;
    }

    public void loadUrl(String url) { mWebView.loadUrl(url); }
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) { mWebView.loadUrl(url, additionalHttpHeaders); }
    public void reload() { mWebView.reload(); }
    public void setInitialScale(int scaleInPercent) { mWebView.setInitialScale(scaleInPercent); }
    public void stopLoading() { mWebView.stopLoading(); }
    public boolean canGoBack() { return mWebView.canGoBack(); }
    public void goBack() { mWebView.goBack(); }
    public void goBackOrForward(int steps) { mWebView.goBackOrForward(steps); }
    public void clearHistory() { mWebView.clearHistory(); }
    public void destroy() { removeAllViews(); mWebView.destroy(); }
    public void onPause() { mWebView.onPause(); }
    public void onResume() { mWebView.onResume(); }
    public String getUrl() { return mWebView.getUrl(); }
    public String getTitle() { return mWebView.getTitle(); }
    /** The page's vertical scroll offset (public in the X5 core). */
    @Override public int computeVerticalScrollOffset() { return mWebView.verticalScrollOffset(); }
    public WebBackForwardList copyBackForwardList() { return new WebBackForwardList(mWebView.copyBackForwardList()); }

    public IX5WebViewBase.HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult r = mWebView.getHitTestResult();
        return r == null ? null : new IX5WebViewBase.HitTestResult(r.getType(), r.getExtra());
    }

    public void removeJavascriptInterface(String name) { mWebView.removeJavascriptInterface(name); }

    @Override public void setOverScrollMode(int mode) { super.setOverScrollMode(mode); if (mWebView != null) mWebView.setOverScrollMode(mode); }
    @Override public void setVerticalScrollBarEnabled(boolean enabled) { super.setVerticalScrollBarEnabled(enabled); if (mWebView != null) mWebView.setVerticalScrollBarEnabled(enabled); }
    @Override public void setHorizontalScrollBarEnabled(boolean enabled) { super.setHorizontalScrollBarEnabled(enabled); if (mWebView != null) mWebView.setHorizontalScrollBarEnabled(enabled); }
    @Override public void setBackgroundColor(int color) { super.setBackgroundColor(color); if (mWebView != null) mWebView.setBackgroundColor(color); }
    @Override public void setOnTouchListener(OnTouchListener l) { mWebView.setOnTouchListener(l); }
    @Override public void setOnLongClickListener(OnLongClickListener l) { mWebView.setOnLongClickListener(l); }
    @Override public void scrollTo(int x, int y) { mWebView.scrollTo(x, y); }
    @Override public void scrollBy(int x, int y) { mWebView.scrollBy(x, y); }

    public void setDownloadListener(final DownloadListener listener) {
        mWebView.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void setWebViewCallbackClient(WebViewCallbackClient client) { mCallbackClient = client; }

    // X5-core hooks; the system web view has no X5 core, so the extension is kept but never called.
    private Object mClientExtension;
    public void setWebViewClientExtension(com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension extension) { mClientExtension = extension; }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) { mWebView.setWebViewClient(new android.webkit.WebViewClient()); return; }
        mWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) { return client.shouldOverrideUrlLoading(WebView.this, url); }
            @Override public boolean shouldOverrideUrlLoading(android.webkit.WebView v, android.webkit.WebResourceRequest r) { return client.shouldOverrideUrlLoading(WebView.this, wrap(r)); }
            @Override public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) { client.onPageStarted(WebView.this, url, favicon); }
            @Override public void onPageFinished(android.webkit.WebView v, String url) { client.onPageFinished(WebView.this, url); }
            @Override public void onLoadResource(android.webkit.WebView v, String url) { client.onLoadResource(WebView.this, url); }
            @SuppressWarnings("deprecation")
            @Override public void onReceivedError(android.webkit.WebView v, int code, String desc, String url) { client.onReceivedError(WebView.this, code, desc, url); }
            @Override public void onReceivedError(android.webkit.WebView v, android.webkit.WebResourceRequest r, final android.webkit.WebResourceError e) {
                client.onReceivedError(WebView.this, wrap(r), new WebResourceError() {
                    @Override public int getErrorCode() { return e.getErrorCode(); }
                    @Override public CharSequence getDescription() { return e.getDescription(); }
                });
            }
            @Override public void onReceivedHttpError(android.webkit.WebView v, android.webkit.WebResourceRequest r, android.webkit.WebResourceResponse resp) {
                client.onReceivedHttpError(WebView.this, wrap(r), new WebResourceResponse(resp.getMimeType(), resp.getEncoding(), resp.getStatusCode(), resp.getReasonPhrase(), resp.getResponseHeaders(), resp.getData()));
            }
            @Override public void onReceivedSslError(android.webkit.WebView v, android.webkit.SslErrorHandler h, android.net.http.SslError e) { client.onReceivedSslError(WebView.this, new SslErrorHandler(h), new SslError(e)); }
            @Override public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, android.webkit.WebResourceRequest r) {
                WebResourceResponse resp = client.shouldInterceptRequest(WebView.this, wrap(r));
                return resp == null ? null : resp.toSystem();
            }
            @Override public void doUpdateVisitedHistory(android.webkit.WebView v, String url, boolean isReload) { client.doUpdateVisitedHistory(WebView.this, url, isReload); }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) { mWebView.setWebChromeClient(null); return; }
        // Only the callbacks overridden here reach the WebChromeClient. Others that X5 dispatches,
        // such as onJsPrompt or onConsoleMessage, are never called in this stub, even when the
        // client overrides them.
        mWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override public void onProgressChanged(android.webkit.WebView v, int p) { client.onProgressChanged(WebView.this, p); }
            @Override public void onReceivedTitle(android.webkit.WebView v, String title) { client.onReceivedTitle(WebView.this, title); }
            @Override public void onReceivedIcon(android.webkit.WebView v, Bitmap icon) { client.onReceivedIcon(WebView.this, icon); }
            @Override public void onShowCustomView(View view, CustomViewCallback cb) { client.onShowCustomView(view, cb::onCustomViewHidden); }
            @Override public void onHideCustomView() { client.onHideCustomView(); }
            @Override public boolean onJsAlert(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) { return client.onJsAlert(WebView.this, url, message, new JsResult(result)); }
            @Override public boolean onJsConfirm(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) { return client.onJsConfirm(WebView.this, url, message, new JsResult(result)); }
            @Override public View getVideoLoadingProgressView() { return client.getVideoLoadingProgressView(); }
            @Override public boolean onShowFileChooser(android.webkit.WebView v, android.webkit.ValueCallback<Uri[]> cb, final FileChooserParams p) {
                // The page's file-chooser parameters are not passed on. The client gets an empty
                // FileChooserParams, so the page's accept types and chooser mode do not reach it,
                // unlike in X5.
                return client.onShowFileChooser(WebView.this, cb::onReceiveValue, new WebChromeClient.FileChooserParams() { });
            }
        });
    }

    /**
     * The wrapped request answers only for its URL and whether it is for the main frame. The X5
     * request also carries the method and request headers, and this wrapper does not pass them on.
     */
    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest r) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return r.getUrl(); }
            @Override public boolean isForMainFrame() { return r.isForMainFrame(); }
        };
    }

    // The default behaviour, for a WebViewCallbackClient that overrides a call.
    public boolean super_onTouchEvent(MotionEvent event) { return mWebView.superOnTouchEvent(event); }
    public boolean super_onInterceptTouchEvent(MotionEvent event) { return mWebView.superOnInterceptTouchEvent(event); }
    public boolean super_dispatchTouchEvent(MotionEvent event) { return mWebView.superDispatchTouchEvent(event); }
    public void super_computeScroll() { mWebView.superComputeScroll(); }
    public void super_onScrollChanged(int l, int t, int oldl, int oldt) { mWebView.superOnScrollChanged(l, t, oldl, oldt); }
    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) { mWebView.superOnOverScrolled(scrollX, scrollY, clampedX, clampedY); }
    public boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                      int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return mWebView.superOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /** Called when the page scrolls (the system view's onScrollChanged). */
    protected void onWebScrollChanged(int l, int t, int oldl, int oldt) { }

    private class SystemWebView extends android.webkit.WebView {
        SystemWebView(Context context) { super(context); }

        int verticalScrollOffset() { return computeVerticalScrollOffset(); }

        @Override public boolean onTouchEvent(MotionEvent e) { return mCallbackClient != null ? mCallbackClient.onTouchEvent(e, this) : super.onTouchEvent(e); }
        @Override public boolean onInterceptTouchEvent(MotionEvent e) { return mCallbackClient != null ? mCallbackClient.onInterceptTouchEvent(e, this) : super.onInterceptTouchEvent(e); }
        @Override public boolean dispatchTouchEvent(MotionEvent e) { return mCallbackClient != null ? mCallbackClient.dispatchTouchEvent(e, this) : super.dispatchTouchEvent(e); }
        @Override public void computeScroll() { if (mCallbackClient != null) mCallbackClient.computeScroll(this); else super.computeScroll(); }
        @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (mCallbackClient != null) mCallbackClient.onScrollChanged(l, t, oldl, oldt, this); else super.onScrollChanged(l, t, oldl, oldt);
            onWebScrollChanged(l, t, oldl, oldt);
        }
        @Override protected void onOverScrolled(int x, int y, boolean cx, boolean cy) { if (mCallbackClient != null) mCallbackClient.onOverScrolled(x, y, cx, cy, this); else super.onOverScrolled(x, y, cx, cy); }
        @Override protected boolean overScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
            return mCallbackClient != null ? mCallbackClient.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch, this) : super.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch);
        }

        boolean superOnTouchEvent(MotionEvent e) { return super.onTouchEvent(e); }
        boolean superOnInterceptTouchEvent(MotionEvent e) { return super.onInterceptTouchEvent(e); }
        boolean superDispatchTouchEvent(MotionEvent e) { return super.dispatchTouchEvent(e); }
        void superComputeScroll() { super.computeScroll(); }
        void superOnScrollChanged(int l, int t, int oldl, int oldt) { super.onScrollChanged(l, t, oldl, oldt); }
        void superOnOverScrolled(int x, int y, boolean cx, boolean cy) { super.onOverScrolled(x, y, cx, cy); }
        boolean superOverScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
            return super.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch);
        }
    }
}
