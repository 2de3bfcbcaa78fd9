/*
 * Forwards a WebView's loading progress and received page title to an optional WebFragment
 * listener, then runs the default WebChromeClient handling. With a null listener only the base
 * class runs.
 */
package com.ixlefen.cooperate.adsdk.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlefen.cooperate.adsdk.fragment.WebFragment;

public class AdWebChromeClient extends WebChromeClient {
    WebFragment.OnWebViewChangeListener listener;

    public AdWebChromeClient(WebFragment.OnWebViewChangeListener listener){
        this.listener=listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(listener!=null)listener.onWebViewProgressChanged(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if(listener!=null)listener.onWebViewTitleChanged(title);
        super.onReceivedTitle(view, title);
    }
}
