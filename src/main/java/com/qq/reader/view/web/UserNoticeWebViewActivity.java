/*
 * Hosts a WebView that opens the URL passed in the launch intent and sends every navigation
 * through a method that first writes version, platform and product cookies for the target domain.
 * The WebView client keeps currentUrl and urlLoadCount current, and updateCloseVisibility reads
 * both to decide whether the close text is shown. Back presses step through the WebView history,
 * lowering the count each time, until canGoback refuses; then the activity itself handles back.
 * Finishing always reports a result of -1 to the caller.
 */
package com.qq.reader.view.web;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookActivity;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Version;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserNoticeWebViewActivity extends HookActivity {
    private TextView closeView;
    private String currentUrl;
    /**
     * The URL from the launch intent. It stays null when the extra is empty, and it is the
     * reference point for close visibility and back navigation.
     */
    private String initialUrl;
    private final String logTag = "UserNoticeWebViewActivi";
    private TextView titleView;
    /**
     * Counts navigations handled by the WebView client. It rises on each overridden load and falls
     * on each in-page back step.
     */
    private int urlLoadCount;
    private WebView webView;

    /**
     * Close stays hidden on the starting page and until at least three navigations have been
     * counted. For example, a count of 2 off the start page still hides it, while 3 shows it.
     */
    private void updateCloseVisibility() {
        // String.valueOf turns a null currentUrl into the text "null", so this comparison cannot
        // throw.
        if (String.valueOf(this.currentUrl).equals(this.initialUrl)) {
            this.closeView.setVisibility(View.INVISIBLE);
        } else if (this.urlLoadCount >= 3) {
            this.closeView.setVisibility(View.VISIBLE);
        } else {
            this.closeView.setVisibility(View.INVISIBLE);
        }
    }

    private static String extractDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Matcher matcher = Pattern.compile("(?<=http://|https://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", 2).matcher(url);
        // Stays null, and is returned as null, when the pattern finds no match.
        String domain = null;
        while (matcher.find()) {
            domain = matcher.group();
            if (!TextUtils.isEmpty(domain)) {
                break;
            }
        }
        return domain;
    }

    /**
     * Appends a marker to the user agent once and enables cookies, including third-party cookies
     * on API 21 and above. It then writes three name=value cookies scoped to the extracted domain
     * with path / and persists them.
     */
    private void setupCookies(WebView webView, String str) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", Version.getVersionName(ReaderApplication.getApplicationImp()));
        map.put("platform", "android");
        map.put("product", "xxReader");
        WebSettings settings = webView.getSettings();
        // The contains check stops repeated loads from appending the marker again.
        if (!settings.getUserAgentString().contains("XXReader")) {
            settings.setUserAgentString(settings.getUserAgentString() + " XXReader ");
        }
        CookieManager instance = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            instance.setAcceptThirdPartyCookies(webView, true);
        } else {
            // Below API 21, the sync manager must exist before the getInstance().sync() call at
            // the end of this method.
            CookieSyncManager.createInstance(this);
        }
        instance.setAcceptCookie(true);
        String extractDomain = extractDomain(str);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            instance.setCookie(str, entry.getKey() + "=" + entry.getValue() + "; domain=" + extractDomain + "; path=/");
        }
        if (Build.VERSION.SDK_INT >= 21) {
            instance.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void configureWebView() {
        // These named JavaScript interfaces are removed before JavaScript is enabled further down.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = this.webView.getSettings();
        settings.setCacheMode(2);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(2);
        }
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override // android.webkit.WebChromeClient
            public void onReceivedTitle(WebView webView, String str) {
                super.onReceivedTitle(webView, str);
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView webView, String str) {
                super.onPageFinished(webView, str);
                UserNoticeWebViewActivity.this.currentUrl = str;
                UserNoticeWebViewActivity.this.updateCloseVisibility();
            }

            @Override // android.webkit.WebViewClient
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
                // Below API 26, returning false leaves the default handling for a lost renderer in
                // place.
                if (Build.VERSION.SDK_INT < 26) {
                    return false;
                }
                // Both branches detach the view from its parent, destroy it and return true to
                // report the loss as handled.
                if (renderProcessGoneDetail.didCrash()) {
                    Log.e("MY_APP_TAG", "The WebView rendering process crashed!");
                    if (webView != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                        webView.destroy();
                    }
                    return true;
                }
                Log.e("MY_APP_TAG", "System killed the WebView rendering process to reclaim memory. Recreating...");
                if (webView != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.destroy();
                }
                return true;
            }

            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Because this returns true and loads the URL itself, every link passes through
                // loadUrlWithCookies, so cookies are set before each request.
                UserNoticeWebViewActivity.this.urlLoadCount++;
                String url = webResourceRequest.getUrl().toString();
                // Strips the 24-character custom-scheme prefix so the remainder loads directly.
                if (url.startsWith("unitexxreader://webpage/")) {
                    url = url.substring(24);
                }
                Logger.i(UserNoticeWebViewActivity.this.logTag, "url = " + url);
                UserNoticeWebViewActivity.this.loadUrlWithCookies(webView, url);
                return true;
            }

            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                UserNoticeWebViewActivity.this.urlLoadCount++;
                UserNoticeWebViewActivity.this.loadUrlWithCookies(webView, str);
                return true;
            }
        });
        // Below API 30, the WebView is given layer type 1.
        if (Build.VERSION.SDK_INT < 30) {
            this.webView.setLayerType(1, null);
        }
    }

    /**
     * Cookies are written before loadUrl so the first request already carries them.
     */
    private void loadUrlWithCookies(WebView webView, String str) {
        setupCookies(webView, str);
        webView.loadUrl(str);
    }

    /**
     * Binds views into fields, so it must run before configureWebView, which uses webView. The
     * back arrow goes through onBackPressed, which tries history first, while close finishes
     * outright.
     */
    private void initView() {
        this.webView = (WebView) findViewById(R.id.web_view);
        ImageView imageView = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserNoticeWebViewActivity.this.onBackPressed();
                EventTrackAgent.onClick(view);
            }
        });
        this.titleView = (TextView) findViewById(R.id.profile_header_title);
        this.closeView = (TextView) findViewById(R.id.profile_header_close);
        this.closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserNoticeWebViewActivity.this.finish();
                EventTrackAgent.onClick(view);
            }
        });
    }

    /**
     * Allows an in-page back step only when the WebView has history and the current entry is not
     * the start URL, an error page or a law-agreement page. It also refuses when the start URL
     * begins with one particular https prefix.
     */
    public boolean canGoback() {
        boolean canGoBack;
        if (this.webView.canGoBack()) {
            WebBackForwardList copyBackForwardList = this.webView.copyBackForwardList();
            String url = copyBackForwardList.getCurrentItem().getUrl();
            if (!url.equals(this.initialUrl) && !url.contains("webError.html") && ((this.initialUrl == null || !this.initialUrl.startsWith("https://wap.iciba.com/")) && !url.contains("lawAgreement"))) {
                // With exactly two entries, equal original URLs mean stepping back would reach the
                // same page, so back is refused. An empty original URL on the first entry allows
                // it.
                if (copyBackForwardList.getCurrentIndex() == 1) {
                    String originalUrl = copyBackForwardList.getItemAtIndex(0).getOriginalUrl();
                    if (TextUtils.isEmpty(originalUrl)) {
                        canGoBack = true;
                        return canGoBack;
                    }
                    canGoBack = originalUrl.equals(copyBackForwardList.getItemAtIndex(1).getOriginalUrl()) ? false : true;
                    return canGoBack;
                }
                // At index 2 or beyond, history is deep enough to step back.
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override // android.app.Activity
    public void finish() {
        // Every exit through finish reports -1 (RESULT_OK) to the caller.
        setResult(-1);
        super.finish();
    }

    public void onBackPressed() {
        if (canGoback()) {
            this.webView.goBack();
            this.webView.invalidate();
            // Lowers the navigation count by one so that close visibility follows the history
            // depth.
            this.urlLoadCount--;
            updateCloseVisibility();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_notice_layout);
        initView();
        configureWebView();
        // Without a non-empty URL extra, nothing loads and initialUrl stays null.
        String stringExtra = getIntent().getStringExtra("com.xx.reader.webbrowser.url");
        if (!TextUtils.isEmpty(stringExtra)) {
            this.initialUrl = stringExtra;
            loadUrlWithCookies(this.webView, stringExtra);
        }
    }
}
