/*
 * Reads two device strings, the Android ID and the default web user agent, and swallows failures
 * so each returns an empty string instead of throwing.
 */
package com.qq.reader.msa

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor

object AndroidDeviceTracker {

    /**
     * 获取当前手机信息
     */
    @JvmStatic
    fun getAndroidId(context: Context): String {
        var id: String? = ""
        try {
            // Tries the monitor's normal read first and its system read only if that gives null or
            // empty; a null result becomes "" at the return.
            id = DeviceInfoMonitor.getString(context.contentResolver, Settings.System.ANDROID_ID)
            if (TextUtils.isEmpty(id)) {
                id = DeviceInfoMonitor.getStringSystem(
                    context.contentResolver,
                    Settings.System.ANDROID_ID
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return id ?: ""
    }

    @JvmStatic
    fun getUserAgent(context: Context?): String {
        var userAgent = ""
        try {
            // From API 17 the default user agent can be read statically; older releases need a
            // temporary WebView to read it.
            userAgent = if (Build.VERSION.SDK_INT >= 17) {
                WebSettings.getDefaultUserAgent(context)
            } else {
                val wv = WebView(context!!)
                val ws = wv.settings
                ws.userAgentString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return userAgent
    }

}
