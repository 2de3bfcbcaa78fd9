/*
 * Receives the QQ connect login result on behalf of QQLoginHelper. onComplete rejects a null or
 * empty JSON response and otherwise passes it to handleTokenResponse. That method requires
 * access_token, expires_in and openid, stores them on the Tencent API and in LoginServerConfig,
 * and starts the YW key exchange through the helper. Every failure, cancel included, ends in the
 * helper's onLoginFailed with code -3 and a tripartite_error_code in its track params.
 */
package com.ixlefen.reader.login.server.impl.qqlogin

import android.app.Activity
import android.text.TextUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xx.reader.QQApiManager
import com.ixlefen.reader.login.server.impl.LoginFunnelStatUtil
import com.ixlefen.reader.login.server.impl.LoginServerConfig
import org.json.JSONObject

internal class QQLoginListener(
    private val loginHelper: QQLoginHelper,
    private val activity: Activity
) : IUiListener {


    override fun onCancel() {
        loginHelper.getTrackParams()["tripartite_error_code"] = "cancel"
        loginHelper.onLoginFailed(-3, "登录取消", Exception("openconnect login cancel"))
    }

    override fun onComplete(`object`: Any?) {
        loginHelper.logAction("quick login by qq","openconnect login complete")
        if (`object` == null) {
            // A null response is turned into a UiError, so it takes the same path as an SDK error.
            onError(UiError(-1, "onpenconnect onComplete response is null", null))
            return
        }
        val response = `object` as JSONObject

        // length() counts keys, so an empty object {} is also routed to onError.
        if (response.length() == 0) {
            onError(UiError(-1, "onpenconnect onComplete response length is 0", null))
            return
        }
        handleTokenResponse(response)
    }

    override fun onError(error: UiError?) {
        // With a null error the recorded code is the string "null".
        loginHelper.getTrackParams()["tripartite_error_code"] = (error?.errorCode).toString()
        loginHelper.onLoginFailed(-3, "登录失败，请重新登录", Exception("openconnect login error :${error?.errorMessage}"))
    }

    fun handleTokenResponse(response: JSONObject) {
        val token = response.optString("access_token")
        val expires = response.optString("expires_in")
        val openId = response.optString("openid")
        val payToken = response.optString("pay_token")
        // Only token, expires and openId must be non-empty; payToken is stored whatever it holds,
        // so a response without pay_token still goes on to the exchange.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
            && !TextUtils.isEmpty(openId)
        ) {
            val mTencent = QQApiManager.instance.getTencentApi(activity)
            mTencent.setAccessToken(token, expires)
            mTencent.openId = openId

            LoginServerConfig.setQqAccessToken(token)
            LoginServerConfig.setQqOpenId(openId)
            LoginServerConfig.setQqPayToken(payToken)

            loginHelper.logAction("quick login by qq","openconnect login ok, got Token")
            // The token is saved before the exchange starts, and the funnel reports below run only
            // after exchangeYWKey has been called.
            loginHelper.exchangeYWKey(activity, token, openId)

            LoginFunnelStatUtil.printOpenIdAndToken("QQ", openId, token)
            LoginFunnelStatUtil.reportAuth("qq")
        } else {
            // toString is guarded; if it throws, json stays null and the error message carries
            // "null".
            var json: String? = null
            try {
                json = response.toString()
            } catch (e: Throwable) {
            }

            onError(UiError(-1, "openconnect tokenerror,$json", null))
        }
    }

    override fun onWarning(p0: Int) {
        TODO("Not yet implemented")
    }
}
