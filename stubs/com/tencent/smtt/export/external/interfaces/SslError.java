// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.export.external.interfaces;

public class SslError {
    private final android.net.http.SslError mError;

    public SslError(android.net.http.SslError error) { mError = error; }
}
