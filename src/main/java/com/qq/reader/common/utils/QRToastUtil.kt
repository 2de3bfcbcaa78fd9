/*
 * Shows short toasts on the application context from any thread, using either free text or fixed
 * messages from string resources. Several aliases route to the same few methods, and every path
 * ends in showToast, which posts to the main looper when called from another thread.
 */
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
        showToast(R.string.common_net_error.getStringFormatted(Init.applicationContext))
    }

    @JvmStatic
    fun showNetErrorToast() = showNetError()

    @JvmStatic
    fun showNetworkError() = showNetError()

    /** A request that failed for a reason the server did not explain. */
    @JvmStatic
    fun showErrorToast() = showRes(R.string.qr_toast_default_error)

    @JvmStatic
    fun showDefaultError() = showErrorToast()

    @JvmStatic
    fun showDefaultErrorToast() = showErrorToast()

    @JvmStatic
    fun showUnknownError() = showErrorToast()

    @JvmStatic
    fun showFailed() = showRes(R.string.qr_toast_failed)

    @JvmStatic
    fun showFailedToast() = showFailed()

    @JvmStatic
    fun showParamError() = showRes(R.string.qr_toast_param_error)

    @JvmStatic
    fun showSuccess() = showRes(R.string.qr_toast_success)

    @JvmStatic
    fun show(msg: String?) = showToast(msg)

    /** Shows the server's message; an empty one shows nothing. */
    @JvmStatic
    fun d(msg: String?) = showToast(msg)

    /**
     * Resolves the string through the application context and sends it down the same path as free
     * text.
     */
    private fun showRes(resId: Int) {
        showToast(resId.getStringFormatted(Init.applicationContext))
    }

    @JvmStatic
    fun showToast(msg: String?) {
        // A null message shows nothing; a blank one is dropped later by the String.showToast
        // extension.
        if (msg == null) return
        // On the main thread the toast is shown synchronously; otherwise it is queued on the main
        // looper and shown after the work already there.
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
