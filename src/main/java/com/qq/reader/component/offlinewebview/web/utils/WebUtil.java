package com.qq.reader.component.offlinewebview.web.utils;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;

public class WebUtil {

    /**
     * Settings every offline web view starts with: DOM storage, file access inside the app and
     * the default cache.
     */
    public static void initSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
