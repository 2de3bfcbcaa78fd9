package com.ixlefen.pay.core.network;

/** The account ticket sent as a cookie with the pay server requests. */
public class HttpCookie {

    private static final HttpCookie instance = new HttpCookie();
    private volatile String ywKey;

    public static HttpCookie getInstance() {
        return instance;
    }

    public void setYWKey(String ywKey) {
        this.ywKey = ywKey;
    }

    public String getCookie() {
        return ywKey == null ? "" : "ywkey=" + ywKey;
    }
}
