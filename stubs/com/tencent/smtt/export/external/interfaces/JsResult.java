// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
    private final android.webkit.JsResult mResult;

    public JsResult(android.webkit.JsResult result) { mResult = result; }
}
