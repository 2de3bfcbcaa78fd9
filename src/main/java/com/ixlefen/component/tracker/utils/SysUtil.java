/*
 * Reads user-agent strings from the WebView stack or from the system properties. Any exception is
 * swallowed and null is mapped to an empty string, so callers always get a non-null value.
 */
package com.ixlefen.component.tracker.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

/**
 * 关于设备的工具类
 */

public class SysUtil {

    /**
     * 获取webview 的 UA
     */
    @NonNull
    public static String getWebViewUserAgent(Context context) {
        String userAgent = "";
        try{
            // WebSettings.getDefaultUserAgent exists from API 17. Older versions read the string
            // from the settings of a newly created WebView.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                userAgent = WebSettings.getDefaultUserAgent(context);
            }else {
                userAgent = new WebView(context).getSettings().getUserAgentString();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return userAgent == null ? "" : userAgent;
    }

    /**
     * 拿到系统的UA
     */
    @NonNull
    public static String getSystemUserAgent() {
        String systemUserAgent = "";
        try {
            // The http.agent property may be absent; getProperty then returns null and the empty
            // default is returned.
            systemUserAgent = System.getProperty("http.agent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemUserAgent == null ? "" : systemUserAgent;
    }
}
