/*
 * Receives the result of exchanging a WeChat login for a ywGuid and ywKey, and reports each
 * outcome to the given WXLoginHelper. An error callback, or a success response without a "data"
 * object, records failure stat params and reports failure code -4. Otherwise the guid, key and
 * data object go to onLoginSuccess, and the SDK funnel end is reported.
 */
package com.ixlefen.reader.login.server.impl.wxlogin

import android.app.Activity
import com.ixlefen.reader.login.server.impl.LoginFunnelStatUtil
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback
import org.json.JSONObject

class WXLoginExchangeYWKey(private val loginHelper: WXLoginHelper,private val activity: Activity) : DefaultYWCallback() {
    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
        // Both failure paths write the same stat keys: here yw_error_code holds the callback code,
        // and below it holds "unknown".
        loginHelper.getStatParams().put("get_accesstoken_and_exchange_ywkey", "fail")
        loginHelper.getStatParams().put("yw_error_code", code.toString())
        loginHelper.onLoginFailed(-4, "登录失败，请重新登录", Exception("wx login failed , code :$code ,msg : $msg"))
        loginHelper.logStep("get wx access_token and exchange ywkey", "fail:code :$code ,msg : $msg")
    }

    override fun onSuccess(jsonObject: JSONObject) {
        super.onSuccess(jsonObject)
        loginHelper.logStep("do login by weixin", "onSuccess called")
        val dataJsonObject = jsonObject.optJSONObject("data")
        if (dataJsonObject != null) {
            loginHelper.logStep("do login by weixin", "get wx access_token and exchange ywkey success")
            // optString does not throw when a key is absent, so a partial data object still
            // reaches onLoginSuccess.
            val ywGuid = dataJsonObject.optString("ywGuid")
            val ywKey = dataJsonObject.optString("ywKey")
            loginHelper.onLoginSuccess(ywGuid, ywKey, dataJsonObject)
            // This runs only on the success path, after onLoginSuccess returns.
            LoginFunnelStatUtil.reportLoginSdkEnd("weixin", ywGuid)
        } else {
            loginHelper.getStatParams().put("get_accesstoken_and_exchange_ywkey", "fail")
            loginHelper.getStatParams().put("yw_error_code", "unknown")
            loginHelper.onLoginFailed(-4, "登录失败，请重新登录", Exception("onSuccess dataJsonObject == null"))
            loginHelper.logStep("get wx access_token and exchange ywkey", "fail:onSuccess dataJsonObject == null")
        }
    }
}
