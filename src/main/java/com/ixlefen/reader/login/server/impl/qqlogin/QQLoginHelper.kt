/*
 * Runs QQ login in stages. startLogin resets Tencent's cached app info, ends any valid session and
 * starts QQ connect login with a new QQLoginListener kept in loginListener2. onActivityStart
 * passes the QQ activity result to Tencent.onActivityResultData, which reaches that listener; the
 * listener then calls exchangeYWKey, and QQLoginExchangeYWKeyCallback finishes with
 * handleLoginSuccess or onLoginFailed. refreshToken instead rechecks the stored uin and key with
 * YWLogin and answers its listener through dispatchToManager. onLogout clears the stored QQ
 * values, while performLogin and notifyLoginFailed send the outcome to RDM and the funnel
 * statistics.
 */
package com.ixlefen.reader.login.server.impl.qqlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.qq.reader.common.Init
import com.tencent.tauth.Tencent
import com.xx.reader.QQApiManager
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.login.server.api.ITokenRefreshListener
import com.ixlefen.reader.login.server.impl.BaseLoginHelper
import com.ixlefen.reader.login.server.impl.LoginFunnelStatUtil
import com.ixlefen.reader.login.server.impl.LoginServerConfig
import com.qq.reader.common.login.view.SimpleYWLoginCallback
import com.ixlefen.ywlogin.YWLogin
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class QQLoginHelper : BaseLoginHelper() {

    /**
     * Replaced by each startLogin, so a forwarded result goes to the listener of the most recent
     * login attempt.
     */
    private var loginListener2: QQLoginListener? = null

    override fun onLogout(data: Bundle?) {
        // All three stored QQ values are cleared, so the next successful login stores fresh ones
        // through QQLoginListener.
        LoginServerConfig.setQqAccessToken("")
        LoginServerConfig.setQqOpenId("")
        LoginServerConfig.setQqPayToken("")
        this.logAction("quick login by qq", "logout")
    }

    override fun startLogin(
        activity: Activity,
        data: Bundle?
    ) {
        Tencent.resetQQAppInfoCache()
        Tencent.resetTimAppInfoCache()
        Tencent.resetTargetAppInfoCache()
        val mTencent = QQApiManager.instance.getTencentApi(activity)
        mTencent.isQQInstalled(Init.context)
        // An existing valid session is logged out first, so the login below starts without one.
        if (mTencent.isSessionValid) {
            mTencent.logout(activity)
        }
        loginListener2 = QQLoginListener(this, activity)
        // Requests the "get_simple_userinfo" scope; the answer reaches loginListener2 only after
        // onActivityStart hands the activity result to the SDK.
        mTencent.login(activity, "get_simple_userinfo", loginListener2, true)
        this.logAction("quick login by qq","start")
        // Tags the track params so later statistics for this attempt carry do_login_type.
        getTrackParams()["do_login_type"] = "quick"
        LoginFunnelStatUtil.reportLoginStart("qq")
    }

    override fun getLoginType(): Int {
        return 1
    }

    override fun getFallbackLoginType(): Int {
        // -3 is also the code that every QQ failure path in these files passes to onLoginFailed.
        return -3
    }

    override fun performLogin(
        openId: String?,
        token: String?,
        tokenObject: JSONObject?
    ) {
        this.logAction("do login by qq","loginSuccess")
        getTrackParams()["isok"] = "1"
        RDM.stat(
            "event_login_by_qq", true,
            0, 0, getTrackParams(), false, false, Init.context
        )
        LoginFunnelStatUtil.reportLoginFailure("qq")
    }

    override fun notifyLoginFailed(
        code: Int,
        message: String?,
        exception: Exception?
    ) {
        // A null message or exception prints as "null" in the log line.
        this.logAction("quick login by qq","loginFailed :login type =${getLoginType()}, errCode =$code, errMsg=$message, exception = ${exception?.message}")
        getTrackParams()["isok"] = "0"
        RDM.stat(
            "event_login_by_qq", false,
            0, 0, getTrackParams(), true, false, Init.context
        )
        LoginFunnelStatUtil.reportLoginEnd("qq", getTrackParams())
    }

    override fun onActivityStart(
        activity: Activity,
        data: Bundle?
    ) {
        // As in the account helper, only SDK callback Bundles of type 1 go on; anything else
        // returns silently.
        if (data == null) return
        val sdkCallbackType = data.getInt("THIRD_LOGIN_SDK_CALLBACK_TYPE", 0)
        if (sdkCallbackType != 1) return

        val requestCode = data.getInt("ACTIVITY_REQUEST_CODE", 0)
        val resultCode = data.getInt("ACTIVITY_RESULT_CODE", 0)
        val dataIntent = data.getParcelable<Parcelable>("ACTIVITY_INTENT_DATA") as? Intent
        // request codes of the QQ connect login page
        if (requestCode == 10102 || requestCode == 11101) {
            when (resultCode) {
                // On cancel, logout(null) runs before the cancel reason is recorded and the
                // failure is reported.
                Activity.RESULT_CANCELED -> {
                    logout(null)
                    getTrackParams()["tripartite_error_code"] = "cancel"
                    onLoginFailed(-3, null, Exception("QQ登录取消"))
                }
                Activity.RESULT_OK -> {
                    // Hands the result to the Tencent SDK, which calls loginListener2; false means
                    // it was not delivered there, so the failure is reported here instead. Result
                    // codes other than OK or CANCELED are ignored.
                    val result =
                        Tencent.onActivityResultData(requestCode, resultCode, dataIntent, loginListener2)
                    if (!result) {
                        getTrackParams()["tripartite_error_code"] = "unknown"
                        onLoginFailed(-3, "登录失败，请重试", Exception("loginListener is null"))
                    }
                }
            }
        }
    }

    override fun refreshToken(data: Bundle?, listener: ITokenRefreshListener?) {
        this.logAction("refreshToken", "QQ Token 开始刷新")
        // Success requires a non-null response with code 0 and a data object; only then are login
        // type 1 and the returned guid and key stored.
        val ywCallback = object : SimpleYWLoginCallback() {

            override fun onAutoCheckLoginStatus(p0: Int, p1: String?, p2: JSONObject?) {
                super.onAutoCheckLoginStatus(p0, p1, p2)
                // The flag starts false and becomes true only after the stored values were
                // updated; the dispatched lambda reads it.
                val autoCheckLoginSuccess = Ref.BooleanRef()
                if (p2 != null) {
                    val jsonCode = p2.optInt("code", -1)
                    if (jsonCode == 0) {
                        val data = p2.optJSONObject("data")
                        if (data != null) {
                            val ywGuid = data.optString("ywGuid")
                            val ywKey = data.optString("ywKey")
                            LoginServerConfig.setLoginType(1)
                            LoginServerConfig.setLoginUin(ywGuid)
                            LoginServerConfig.setLoginKey(ywKey)
                            autoCheckLoginSuccess.element = true
                        }
                    }
                }
                // Both outcomes reach the listener with null arguments, and a null listener is
                // simply skipped.
                dispatchToManager {
                    if (autoCheckLoginSuccess.element) listener?.onSuccess(null) else listener?.onError(null, null)
                }
                this@QQLoginHelper.logAction("refreshToken", "QQ Token 刷新完成,是否刷新成功: ${autoCheckLoginSuccess.element}")
            }
        }

        // toLong throws for an empty or non-numeric uin. That throw is caught and logged, and the
        // listener then receives an error.
        val loginUin = LoginServerConfig.getLoginUin()
        val loginKey = LoginServerConfig.getLoginKey()
        try {
            // The stored uin is parsed as a Long, so "12345" is passed as 12345L.
            YWLogin.autoCheckLoginStatus(loginUin.toLong(), loginKey, ywCallback)
        } catch (e: Throwable) {
            this.logAction("quick login by qq", "autoCheckLoginStatus exception ${e.message}")
            dispatchToManager {
                listener?.onError(null, null)
            }
        }
    }

    /**
     * Called by QQLoginListener once QQ has returned a token; the callback built here reports back
     * to this helper.
     */
    fun exchangeYWKey(activity: Activity, accessToken: String, openId: String) {
        this.logAction("quick login by qq","start exchangeYWKey")
        YWLogin.qqConnectSdkLogin(accessToken, openId, QQLoginExchangeYWKeyCallback(this, activity))
    }

}
