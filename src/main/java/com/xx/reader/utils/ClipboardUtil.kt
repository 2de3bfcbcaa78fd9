/*
 * Hands out the system clipboard service and copies text to it, gated by app settings. Both
 * getters return null, rather than throwing, when clipboard use is disabled in Config, when the
 * app is in trial mode, or (with cheackSetting) when the user's clipboard setting is 0. A null
 * context or a failed lookup also yields null. copyToClipboard builds on getClipboardManager and
 * skips the user setting.
 */
package com.xx.reader.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.qq.reader.appconfig.Config
import com.qq.reader.common.config.CommonConfig
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor

object ClipboardUtil {

    @JvmStatic
    fun getClipboardManager(
        context: Context?,
        cheackSetting: Boolean
    ): ClipboardManager? {
        if (!Config.isClipboardEnabled()) {
            return null
        }

        if (CommonConfig.isTrialMode()) { //试用模式
            return null
        }
        // Only when cheackSetting is true does the stored user preference count;
        // getOpenClipboard() == 0 then blocks access.
        if (cheackSetting && (CommonConfig.isTrialMode() || CommonConfig.getOpenClipboard() == 0)) {
            return null
        }


        var clipboardManager: ClipboardManager? = null

        try {
            // The safe call makes a null context give null, and a failed cast is caught below, so
            // callers only ever need a null check.
            clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return clipboardManager
    }

    @JvmStatic
    fun getTextClipboardManager(
        context: Context?,
        cheackSetting: Boolean
    ): android.text.ClipboardManager? {

        if (!Config.isClipboardEnabled()) {
            return null
        }

        if (CommonConfig.isTrialMode()) { //试用模式
            return null
        }
        if (cheackSetting && (CommonConfig.isTrialMode() || CommonConfig.getOpenClipboard() == 0)) {
            return null
        }


        var clipboardManager: android.text.ClipboardManager? = null

        try {
            // The platform's clipboard service object extends android.text.ClipboardManager, so
            // this cast gives the same service through the older text-only type.
            clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE)
                as android.text.ClipboardManager?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return clipboardManager
    }

    fun copyToClipboard(
        context: Context?,
        content: String?
    ) {
        // Null or empty text returns early and leaves the current clip untouched.
        if (null == content || TextUtils.isEmpty(content)) {
            return
        }

        // Passing false means the user's clipboard setting is not checked here, but the global and
        // trial-mode checks still apply.
        val clipManager = getClipboardManager(context, false)
        clipManager?.let {
            ClipboardMonitor.setPrimaryClip(it, ClipData.newPlainText("text", content))
        }
    }
}
