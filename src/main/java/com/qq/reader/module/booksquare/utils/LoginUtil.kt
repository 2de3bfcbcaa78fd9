/*
 * Gates actions behind login and phone binding. requireLogin invokes the callback at once when the
 * user is logged in; otherwise it starts login and, if a callback was given, registers it as the
 * activity's next task, mapping the result code to a boolean. checkPhoneBound queries the login
 * service for the current user and reports a bound flag plus a user-facing error message.
 */
package com.qq.reader.module.booksquare.utils

import android.app.Activity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.utils.Utility
import com.qq.reader.common.utils.printLog
import com.ixlefen.ywlogin.YWLogin
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback

object LoginUtil {

    @JvmStatic
    @JvmOverloads
    fun requireLogin(activity: ReaderBaseActivity, function: ((isLogin: Boolean) -> Unit)? = null) {
        if (LoginManager.isLoggedIn()) {
            function?.invoke(true)
        } else {
            // Without a callback no next task is registered, but login is still started.
            function?.let {
                activity.setLoginNextTask {  i -> onLoginResult(it, i) }
            }
            activity.startLogin()
        }
    }

    private fun onLoginResult(function: (isLogin: Boolean) -> Unit, i: Int) {
        // Only result code 1 counts as a successful login; every other code reports false.
        if (i == 1) {
            function(true)
        } else {
            function(false)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun checkPhoneBound(activity: Activity, callback: ((isBound: Boolean, msg: String) -> Unit)? = null) {
        // A logged-out user is reported as unbound with an empty message, and no request is made.
        if (!LoginManager.isLoggedIn()) {
            callback?.invoke(false, "")
            return
        }
        // Taken here so both callbacks can log how long the request took.
        val startTime = System.currentTimeMillis()
        YWLogin.phoneIsBind(
            LoginManager.getLoginUser().getUserId(),
            LoginManager.getLoginUser().getLoginKey(activity),
            object : DefaultYWCallback() {
                override fun onPhoneIsBind(z: Boolean) {
                    ("phoneIsBind: success | time = " + (System.currentTimeMillis() - startTime)).printLog(
                        "LoginUtil"
                    )
                    super.onPhoneIsBind(z)
                    // When the phone is not bound, the callback gets false before the bind-phone
                    // screen is opened.
                    if (z) {
                        callback?.invoke(true, "")
                    } else {
                        callback?.invoke(false, "")
                        Utility.startBindPhone(activity)
                    }
                }

                override fun onError(i: Int, str: String?) {
                    ("phoneIsBind: failed | time = " + (System.currentTimeMillis() - startTime)).printLog(
                        "LoginUtil"
                    )
                    super.onError(i, str)
                    // Error code -20001 gets the network-error message; every other code gets the
                    // generic error message.
                    callback?.invoke(false, if (i == -20001) "网络异常，请稍后重试" else "出错啦，请稍后重试")
                }
            })
    }
}
