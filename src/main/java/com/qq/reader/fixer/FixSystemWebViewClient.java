/*
 * WebViewClient that handles loss of the renderer by detaching and destroying the affected
 * WebView. It logs URLs before leaving override decisions to the default behaviour.
 */
package com.qq.reader.fixer;

import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.reader.annotation.ReplaceClazz;
import com.qq.reader.annotation.ReplaceMethodInClazz;
import com.qq.reader.component.logger.Logger;

@ReplaceClazz
@ReplaceMethodInClazz
public class FixSystemWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        // RenderProcessGoneDetail methods need API 26, so older versions defer to the superclass.
        if (Build.VERSION.SDK_INT < 26) {
            return super.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
        // didCrash returning false means the system killed the renderer to reclaim memory. Both
        // paths remove the view from its parent before destroy, so no destroyed WebView stays in
        // the layout.
        if (!renderProcessGoneDetail.didCrash()) {
            Logger.e("MY_APP_TAG", "System killed the WebView rendering process to reclaim memory. Recreating...");
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
            }
            // Returning true reports the loss as handled, so the platform does not end the app
            // process; this WebView cannot be reused afterwards.
            return true;
        }
        Logger.e("MY_APP_TAG", "The WebView rendering process crashed!");
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        return true;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        Log.d("FixSystemWebViewClient", "shouldOverrideUrlLoading url = " + str);
        return super.shouldOverrideUrlLoading(webView, str);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Log.d("FixSystemWebViewClient", "shouldOverrideUrlLoading request = " + webResourceRequest.getUrl());
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }
}
