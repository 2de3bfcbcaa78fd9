package com.ixlefen.cooperate.adsdk.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlefen.cooperate.adsdk.webview.interceptor.FirstUrlHandler;
import com.ixlefen.cooperate.adsdk.webview.interceptor.OriginUrlHandler;
import com.ixlefen.cooperate.adsdk.webview.interceptor.UrlHandler;

/**
 * Lets the URL handler chain decide each navigation: http(s) loads in the view, other schemes
 * open the app that handles them.
 */
public class AdWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) return false;
        UrlHandler first = new FirstUrlHandler(view.getContext());
        first.setNextHandler(new OriginUrlHandler(view.getContext()));
        return first.handleUrl(url);
    }
}
