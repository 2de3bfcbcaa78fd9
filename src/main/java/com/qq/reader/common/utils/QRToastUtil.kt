package com.qq.reader.common.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.qq.reader.common.Init
import com.xx.reader.R
import com.ixlefen.baseutil.getStringFormatted

object QRToastUtil {

    @JvmStatic
    fun showNetError() {
        // The message is resolved with the application context, so no Activity is needed.
        showToast(R.string.common_net_error.getStringFormatted(Init.applicationContext))
    }

    @JvmStatic
    fun showToast(msg: String) {
        // Off the main thread the toast is posted to the main looper, so it appears only after the
        // call returns.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            msg.showToast(Init.applicationContext, Toast.LENGTH_SHORT)
        } else {
            // toasts must be shown on the main thread
            Handler(Looper.getMainLooper()).post {
                showOnMainThread(msg)
            }
        }
    }

    private fun showOnMainThread(msg: String) {
        msg.showToast(Init.applicationContext, Toast.LENGTH_SHORT)
    }
}
