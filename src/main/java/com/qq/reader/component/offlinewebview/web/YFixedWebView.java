/*
 * Extends the smtt WebView so that page loads carry cookies and an offline marker, and so that
 * nested scrolling hands gestures to the parent at content edges. Construction strips three
 * JavaScript interfaces, installs an X5WebViewEventHandler built with this object and applies
 * settings. reload() and loadUrlAsync() call refreshCookies() and then the overridden
 * loadUrl(String). refreshCookies() clears the cookie store and rewrites each cookieMap entry, but
 * only when the URL passes a check against the static domains list. On touch, onOverScrolled()
 * records the clamp flags and onTouchEvent() reads them to decide whether the parent may
 * intercept.
 */
package com.qq.reader.component.offlinewebview.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.component.offlinewebview.log.Jslog.JsBridgeLogProxy;
import com.qq.reader.component.offlinewebview.log.YLog;
import com.qq.reader.component.offlinewebview.offline.OfflinePackManager;
import com.qq.reader.component.offlinewebview.utils.NetUtils;
import com.qq.reader.component.offlinewebview.web.core.IWebView;
import com.qq.reader.component.offlinewebview.web.utils.WebUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YFixedWebView extends WebView implements IWebView, X5WebViewEventCallback {
    /**
     * Static, so it is shared by every instance, and setDomains() on any view replaces the list
     * for all of them. While it is the empty array, no URL matches and no cookies are written.
     */
    public static String[] domains = null;

    static {
        domains = new String[0];
    }

    private OnScrollChangedCallback scrollCallback;
    private WeakReference<Context> contextRef;
    /**
     * Holds the name/value pairs that setCookies() writes. setCookieMap() replaces the map.
     */
    private HashMap<String, String> cookieMap = new HashMap();
    /**
     * The clamp flags are set by onOverScrolled(), reset on ACTION_DOWN and read on ACTION_MOVE in
     * onTouchEvent().
     */
    private boolean clampedX = false;
    private boolean clampedY = false;

    public YFixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contextRef = new WeakReference<Context>(context);
        init();
    }

    public YFixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<Context>(context);
        init();
    }

    public YFixedWebView(Context context) {
        super(context);
        contextRef = new WeakReference<Context>(context);
        init();
    }

    /**
     * Example: "a.com/p" becomes "a.com/p?offline=1" and "a.com/p?x=1" becomes
     * "a.com/p?x=1&offline=1". A URL already containing the substring, or a null or empty one, is
     * returned unchanged.
     */
    private String appendOfflineParam(String url) {
        if (url != null && url.length() > 0 && !url.contains("offline=1")) {
            return url.contains("?") ? url + "&offline=1" : url + "?offline=1";
        }
        return url;
    }

    /**
     * All three tests must pass: NetUtils.isHttpUrl, the regex-extracted domain matching the list,
     * and the parsed host matching the list.
     */
    private boolean shouldSyncCookies(String url) {
        String domain = extractDomain(url);
        return NetUtils.isHttpUrl(url) && matchesDomain(domain) && matchesHost(url);
    }

    private boolean matchesDomain(String domain) {
        // A null or empty domain, or a null list, never matches. Otherwise the first list entry
        // that matches returns true.
        if (TextUtils.isEmpty(domain) || domains == null) return false;
        for (String d : domains) {
            if (isSameOrSubDomain(domain, d)) return true;
        }
        return false;
    }

    private boolean matchesHost(String url) {
        String host = Uri.parse(url).getHost();
        return matchesDomain(host);
    }

    /**
     * Example: host "m.Example.com" with d ".example.com" strips the dot to give base
     * "example.com", and the lowercase host ends with ".example.com", so the result is true.
     * "badexample.com" fails because the suffix test needs the dot. A d of just "." yields an
     * empty base and returns false.
     */
    private static boolean isSameOrSubDomain(String host, String d) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(d)) return false;
        String base = (d.startsWith(".") ? d.substring(1) : d).toLowerCase();
        String h = host.toLowerCase();
        return !base.isEmpty() && (h.equals(base) || h.endsWith("." + base));
    }

    /**
     * Example: ("uid", "7", "example.com") gives "uid=7; domain=example.com; path=/".
     */
    private String buildCookieString(String key, String value, String domain) {
        return key + "=" + value + "; domain=" + domain + "; path=/";
    }

    private static String extractDomain(String url) {
        if (TextUtils.isEmpty(url)) return "";
        Pattern p = Pattern.compile("(?<=http://|https://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(url);
        String domain = null;
        while (matcher.find()) {
            domain = matcher.group();
            if (!TextUtils.isEmpty(domain)) break;
        }
        return domain;
    }

    /**
     * The View-taking overrides below belong to X5WebViewEventCallback, which this object
     * implements and passes to the handler.
     */
    private void init() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        setWebViewClientExtension(new X5WebViewEventHandler(this));

        configureSettings();
    }

    private void setCookies(String url, CookieManager cookieManager) {
        String domain = extractDomain(url);
        if (NetUtils.isHttpUrl(url) && matchesDomain(domain) && matchesHost(url)) {
            if (cookieMap != null) {
                for (String k : cookieMap.keySet()) {
                    String cookieStr = buildCookieString(k, cookieMap.get(k), domain);
                    cookieManager.setCookie(url, cookieStr);
                }
            }
        }
    }

    /**
     * Each callback override here forwards to the matching super_ method and ignores the extra
     * View argument.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event, View self) {
        return super.super_onInterceptTouchEvent(event);
    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop, View origin) {
        super.super_onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollCallback != null) scrollCallback.onScrollChanged(this, left, top, oldLeft, oldTop);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event, View self) {
        return super.super_dispatchTouchEvent(event);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View self) {
        return super.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The settings call runs after super.destroy(), so any exception is caught and printed
        // instead of escaping destroy().
        try {
            getSettings().setBuiltInZoomControls(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, View self) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Scroll down by one pixel and back again
            final int oldScrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), oldScrollY);
        }

        // With a single pointer, DOWN resets the clamp flags and blocks parent interception. MOVE
        // keeps blocking only while neither axis is clamped, so once an edge is hit the parent can
        // take the gesture. Any other action releases the parent.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clampedX = false;
                    clampedY = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    getParent().requestDisallowInterceptTouchEvent(!clampedX && !clampedY);
                    break;
                default:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } else {
            // Multi-touch gestures such as pinch always stay with this view.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.super_onTouchEvent(event);
    }

    @Override
    public void computeScroll(View self) {
        super.super_computeScroll();
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View self) {
        // These values are stored for the next ACTION_MOVE in onTouchEvent().
        this.clampedX = clampedX;
        this.clampedY = clampedY;
        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    @Deprecated
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Null or empty URLs are ignored. This overload skips the offline marker and logging that
        // loadUrl(String) adds.
        if (url == null || url.length() == 0) return;
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Clears the old map object before replacing it, so a different map passed earlier is emptied.
     * Once the field is null, later calls change nothing.
     */
    public void setCookieMap(HashMap<String, String> map) {
        if (cookieMap != null) {
            if (cookieMap != map) cookieMap.clear();
            cookieMap = map;
        }
    }

    /**
     * This writes the static field, so the change is seen by every YFixedWebView.
     */
    public void setDomains(String[] domainStr) {
        domains = domainStr;
    }

    @Override
    public void reload() {
        // Reloads by loading the current URL again instead of calling super.reload(), so the
        // cookies are reset and the offline marker applies. It does nothing when there is no
        // current URL.
        String url = this.getUrl();
        if (url == null || url.length() == 0) return;
        refreshCookies(url);
        loadUrl(url);
    }

    public void configureSettings() {
        try {
            // Called from init() during construction. Any failure is printed, so construction
            // still completes. The media-gesture setting is applied only on API 17 and up.
            WebUtil.initSettings(contextRef.get(), getSettings());
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= 17) {
                getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedCallback jb) {
        scrollCallback = jb;
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUA(String ua) {
        // Appends to the current string, so calling this twice adds the suffix twice.
        WebSettings webSettings = getSettings();
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + ua);
    }

    /**
     * Calls super.loadUrl directly, bypassing the offline marker, the logging and any cookie
     * refresh.
     */
    public void loadUrlDirect(String url) {
        if (url == null || url.length() == 0) return;
        try {
            super.loadUrl(url);
        } catch (Exception e) {
            Log.e("Javascript", "error", e);
        }
    }

    public void loadUrlAsync(final String url) {
        // Posted to the view's queue, so the URL check, cookie refresh and load all run later on
        // the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.length() == 0) return;
                refreshCookies(url);
                YFixedWebView.this.loadUrl(url);
            }
        });
    }

    /**
     * Unlike refreshCookies(), this keeps existing cookies and does no early check. The accept and
     * flush steps run for any URL, and setCookies() skips writing cookies for URLs that fail the
     * test.
     */
    public void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } else {
            // Before Lollipop the sync manager is created here, because getInstance().sync() at
            // the end depends on it.
            CookieSyncManager.createInstance(contextRef.get());
        }
        cookieManager.setAcceptCookie(true);
        setCookies(url, cookieManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    public void refreshCookies(String url) {
        if (!shouldSyncCookies(url)) return;
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } else {
            CookieSyncManager.createInstance(contextRef.get());
        }
        // Clears every cookie in the store, not only this domain's, before cookieMap is written
        // back.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        setCookies(url, cookieManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Writes the given map instead of cookieMap and removes nothing. Accept settings are applied
     * even when the URL fails the check and the method returns before flushing.
     */
    public void setCookiesFromMap(String url, HashMap<String, String> map) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } else {
            CookieSyncManager.createInstance(contextRef.get());
        }
        cookieManager.setAcceptCookie(true);
        String domain = extractDomain(url);
        if (!NetUtils.isHttpUrl(url) || !matchesDomain(domain) || !matchesHost(url)) return;
        if (map != null) {
            for (String k : map.keySet()) {
                String cookieStr = buildCookieString(k, map.get(k), domain);
                cookieManager.setCookie(url, cookieStr);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Deprecated
    @Override
    public void loadUrl(String url) {
        try {
            if (url == null || url.length() == 0) {
                return;
            }

            // Only whitelisted URLs are checked. If the offline URL derived from one counts as
            // offline, the original URL, not the offline one, gets "offline=1" appended.
            if (OfflinePackManager.isInWhiteList(url)) {
                String offlineUrl = OfflinePackManager.getOfflineUrl(url);
                if (OfflinePackManager.isOfflineUrl(offlineUrl)) {
                    url = appendOfflineParam(url);
                }
            }

            // Only http and https loads are logged.
            if (NetUtils.isHttpUrl(url) || NetUtils.isHttpsUrl(url)) {
                YLog.logInfo("YOPM", "--- LoadUrl --- : " + url);
                JsBridgeLogProxy.getInstance().log("LoadUrl-->" + url);
            }

            super.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Invoked from onScrollChanged() after the superclass handling, when a listener has been set.
     */
    public interface OnScrollChangedCallback {
        public void onScrollChanged(WebView webview, int l, int t, int oldl, int oldt);
    }
}
