/*
 * Receives the answer to swapping a QQ access token and open id for a YW guid and key, and passes
 * the outcome back to the QQLoginHelper given at construction. onSuccess accepts only a JSON
 * object whose code is 0 and that has a data object, and then hands ywGuid and ywKey to
 * handleLoginSuccess. Every other case, including onError, records yw_error_code in the helper's
 * track params and calls onLoginFailed with code -3.
 */
package com.ixlefen.reader.login.server.impl.qqlogin

import android.app.Activity
import com.ixlefen.reader.login.server.impl.LoginFunnelStatUtil
import com.qq.reader.common.login.view.SimpleYWLoginCallback
import org.json.JSONObject

internal class QQLoginExchangeYWKeyCallback(
    private val loginHelper: QQLoginHelper,
    private val activity: Activity
) : SimpleYWLoginCallback() {


    override fun onError(code: Int, msg: String) {
        // Only for code -11068 is the server's own message shown to the user, and every other code
        // gets the fixed retry text. For example, code -1 with msg "x" shows the generic text,
        // while the exception still keeps both values for the log.
        val userMessage = if (code == -11068) msg else "登录失败，请重新登录"
        loginHelper.getTrackParams()["yw_error_code"] = code.toString()
        loginHelper.onLoginFailed(-3, userMessage, Exception("yw login failed , code :$code ,msg : $msg"))
    }

    override fun onSuccess(jsonObject: JSONObject) {
        if (jsonObject != null) {
            val jsonCode = jsonObject.optInt("code", -1)
            if (jsonCode == 0) {
                val data = jsonObject.optJSONObject("data")
                if (data != null) {
                    // optString does not fail on a missing key, so a data object that lacks ywGuid
                    // or ywKey still reaches handleLoginSuccess.
                    val ywGuid = data.optString("ywGuid")
                    val ywKey = data.optString("ywKey")
                    loginHelper.logAction("quick login by qq", "exchangeYWKey ok")
                    loginHelper.handleLoginSuccess(ywGuid, ywKey, null)
                    LoginFunnelStatUtil.reportLoginSdkEnd("qq", ywGuid)
                } else {
                    loginHelper.getTrackParams()["yw_error_code"] = "unknown"
                    loginHelper.onLoginFailed(-3, "登录失败，请重新登录", Exception("yw login json data is null"))
                }
            } else {
                // A non-zero code is stored as its string, so the statistics can tell server codes
                // apart from "unknown".
                loginHelper.getTrackParams()["yw_error_code"] = jsonCode.toString()
                loginHelper.onLoginFailed(-3, "登录失败，请重新登录", Exception("yw login code = $jsonCode"))
            }
        } else {
            loginHelper.getTrackParams()["yw_error_code"] = "unknown"
            loginHelper.onLoginFailed(-3, "登录失败，请重新登录", Exception("yw login jsonobject is null"))
        }

    }

}
