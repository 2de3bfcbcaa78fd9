/*
 * Shows a fixed youth-mode toast, but only when youth mode is on and the activity is non-null and
 * not finishing.
 */
package com.qq.reader.utils

import android.app.Activity
import com.qq.reader.view.ReaderToast
import kotlin.jvm.JvmStatic

/**
 * 青少年模式提示toast.
 */
public object YoungerModeToastUtil {
    /**
     * 展示toast.
     */
    @JvmStatic
    public fun showYoungerModeToast(activity: Activity?) {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            return
        }
        if (activity != null && !activity.isFinishing) {
            // Posting to the UI thread lets callers on any thread use this safely.
            activity.runOnUiThread {
                showToast(activity)
            }
        }
    }

    /**
     * 展示toast.
     */
    private fun showToast(activity: Activity) {
        val toast = ReaderToast.makeTextWithMessage(activity, "正在使用青少年模式", 0)
        toast.show()
    }
}
