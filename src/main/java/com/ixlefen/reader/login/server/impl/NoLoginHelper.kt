/*
 * Fallback helper that createLoginHelper returns for any unknown login type. Every operation only
 * logs an error and returns, so a login or token refresh through it never calls its listener back.
 * Its type, -1, is the same value that login reads when the bundle has no login_type.
 */
package com.ixlefen.reader.login.server.impl

import android.app.Activity
import android.os.Bundle

import com.qq.reader.component.logger.Logger
import com.ixlefen.reader.login.server.api.ITokenRefreshListener

import org.json.JSONObject

class NoLoginHelper : BaseLoginHelper() {

    override fun getLoginType(): Int = -1

    override fun startLogin(activity: Activity, data: Bundle?) {
        // No failure is reported to the login listener, so a caller waiting on it gets no result.
        Logger.e(TAG, "login | cannot call login")
    }

    override fun refreshToken(data: Bundle?, listener: ITokenRefreshListener?) {
        // The listener is never called, so refreshToken's status-check end event is not reported
        // on this path.
        Logger.e(TAG, "refreshToken | cannot call refreshToken")
    }

    override fun performLogin(encryptContent: String?, token: String?, reportDimens: JSONObject?) {
        Logger.e(TAG, "innerLoginSuccess | cannot call innerLoginSuccess")
    }

    override fun notifyLoginFailed(errorCode: Int, errorMessage: String?, e: Exception?) {
        Logger.e(TAG, "innerLoginFailed | cannot call innerLoginFailed")
    }

    override fun onLogout(extra: Bundle?) {
        Logger.e(TAG, "innerLogout | cannot call innerLogout")
    }

    companion object {
        private const val TAG = "NoLoginHelper"
    }
}
