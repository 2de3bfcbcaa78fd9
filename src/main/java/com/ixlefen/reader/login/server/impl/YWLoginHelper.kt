/*
 * Logs in with an account and password through YWLogin.pwdLogin, for type 52 in createLoginHelper.
 * A response counts as success only when it parses to code 0 and isSuccess is true; then its guid
 * and key go to handleLoginSuccess together with the raw JSON. Library errors and rejected
 * responses both end in onLoginFailed with code -9. Token refresh is handed to YWLoginResponse
 * with the "YW" tag, and the performLogin, notifyLoginFailed and onLogout hooks do nothing here.
 */
package com.ixlefen.reader.login.server.impl

import android.app.Activity
import android.os.Bundle

import com.ixlefen.reader.login.server.api.ITokenRefreshListener
import com.ixlefen.reader.login.server.impl.phone.YWLoginResponse
import com.ixlefen.ywlogin.YWLogin
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback

import org.json.JSONObject

class YWLoginHelper : BaseLoginHelper() {

    override fun getLoginType(): Int {
        return 52
    }

    override fun startLogin(activity: Activity, data: Bundle?) {
        // A null bundle returns without any callback, so the listener hears neither success nor
        // failure.
        if (data == null) {
            return
        }

        // Missing keys become empty strings, which are sent to the library as they are.
        val account = data.getString("YW_LOGIN_ACCOUNT", "")
        val password = data.getString("YW_LOGIN_PASSWORD", "")
        YWLogin.pwdLogin(activity, account, password, object : DefaultYWCallback() {
            override fun onError(retCode: Int, retMsg: String) {
                super.onError(retCode, retMsg)

                val message = retMsg
                val exception = Exception("账号密码登录失败: $retMsg")
                // Library errors carry no yw_error_code in the track params; only a rejected
                // response records one.
                onLoginFailed(-9, message, exception)
            }

            override fun onSuccess(response: JSONObject) {
                super.onSuccess(response)

                val ywLoginResponse = YWLoginResponse.parse(response)
                // Both conditions must hold: a response with code 0 but isSuccess false still
                // takes the failure branch.
                if (ywLoginResponse.code == 0 && ywLoginResponse.isSuccess) {
                    val ywGuid = ywLoginResponse.ywGuid
                    val ywKey = ywLoginResponse.ywKey
                    handleLoginSuccess(ywGuid, ywKey, response)
                } else {
                    val message = ywLoginResponse.message
                    val errorCode = ywLoginResponse.code
                    val exception = Exception("账号密码登录失败: $message")
                    // The server's code goes into the track params before onLoginFailed, so it can
                    // go out with the failure report.
                    getTrackParams().put("yw_error_code", errorCode.toString())
                    onLoginFailed(-9, message, exception)
                }
            }
        })
    }

    override fun refreshToken(data: Bundle?, listener: ITokenRefreshListener?) {
        YWLoginResponse.refreshToken(data, listener, "YW")
    }

    override fun performLogin(encryptContent: String?, token: String?, reportDimens: JSONObject?) {
        //不需要
    }

    override fun notifyLoginFailed(errorCode: Int, errorMessage: String?, e: Exception?) {
        //不需要
    }

    override fun onLogout(extra: Bundle?) {
        //不需要
    }
}
