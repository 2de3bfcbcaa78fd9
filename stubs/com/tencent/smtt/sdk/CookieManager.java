// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static final CookieManager sInstance = new CookieManager();

    public static CookieManager getInstance() { return sInstance; }

    private android.webkit.CookieManager sys() { return android.webkit.CookieManager.getInstance(); }

    public void setAcceptCookie(boolean accept) { sys().setAcceptCookie(accept); }
    public boolean acceptCookie() { return sys().acceptCookie(); }
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) { sys().setAcceptThirdPartyCookies(webView.getSystemWebView(), accept); }
    public void setCookie(String url, String value) { sys().setCookie(url, value); }
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) { sys().setCookie(url, value, callback); }
    public String getCookie(String url) { return sys().getCookie(url); }
    public boolean hasCookies() { return sys().hasCookies(); }
    public void removeAllCookie() { sys().removeAllCookies(null); }
    public void removeAllCookies(ValueCallback<Boolean> callback) { sys().removeAllCookies(callback); }
    public void removeSessionCookie() { sys().removeSessionCookies(null); }
    public void removeSessionCookies(ValueCallback<Boolean> callback) { sys().removeSessionCookies(callback); }
    public void removeExpiredCookie() { }
    public void flush() { sys().flush(); }
}
