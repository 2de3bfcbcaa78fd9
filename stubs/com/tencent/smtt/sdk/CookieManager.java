// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static final CookieManager sInstance = new CookieManager();

    public static CookieManager getInstance() { return sInstance; }

    private android.webkit.CookieManager sys() { return android.webkit.CookieManager.getInstance(); }

    public void setAcceptCookie(boolean accept) { sys().setAcceptCookie(accept); }
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) { sys().setAcceptThirdPartyCookies(webView.getSystemWebView(), accept); }
    public void setCookie(String url, String value) { sys().setCookie(url, value); }
    public void removeAllCookie() { sys().removeAllCookies(null); }
    public void flush() { sys().flush(); }
}
