/*
 * Static entry points for user-agent strings, delegating to SysUtil. Both return an empty string
 * rather than null when the value cannot be read.
 */
package com.ixlefen.component.tracker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixlefen.component.tracker.utils.SysUtil;

/**
 * Android 工具类
 */

public class AndroidTracker {

    /**
     * 拿到系统的UA
     */
    @NonNull
    public static String getSystemUserAgent() {
        return SysUtil.getSystemUserAgent();
    }

    /**
     * 拿到webview的UA
     */
    @NonNull
    public static String getWebUserAgent(Context context) {
        return SysUtil.getWebViewUserAgent(context);
    }
}
