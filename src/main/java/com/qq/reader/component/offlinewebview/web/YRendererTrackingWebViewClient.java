package com.qq.reader.component.offlinewebview.web;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.qq.reader.component.offlinewebview.log.YLog;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebViewClient that tracks page rendering: it logs through YLog when a page starts, how long it
 * took to finish, and the errors met on the way. Subclasses call super to keep the tracking.
 */
public class YRendererTrackingWebViewClient extends WebViewClient {
    private static final String TAG = "YOPM";
    private long pageStartTime;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageStartTime = SystemClock.elapsedRealtime();
        YLog.logInfo(TAG, "--- render start --- : " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        long cost = pageStartTime > 0 ? SystemClock.elapsedRealtime() - pageStartTime : -1;
        YLog.logInfo(TAG, "--- render finish --- : " + url + " cost(ms) : " + cost);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        YLog.logError(TAG, "--- render error --- : " + failingUrl + " code : " + errorCode + " " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
