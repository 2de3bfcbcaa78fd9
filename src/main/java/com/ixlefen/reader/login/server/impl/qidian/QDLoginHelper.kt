/*
 * Drives the account login through the YW login page. startLogin opens that page with a fixed page
 * config and request code 4099, and onActivityStart later receives the forwarded activity result
 * packed in a Bundle. RESULT_OK hands the guid and key from the returned Intent to
 * handleLoginSuccess, while RESULT_CANCELED logs out and reports failure through onLoginFailed.
 * performLogin and notifyLoginFailed are hooks of BaseLoginHelper that write the outcome into the
 * shared track params and send it to RDM and the funnel statistics. Token refresh is delegated to
 * YWLoginResponse with the tag "QD".
 */
package com.ixlefen.reader.login.server.impl.qidian

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.qq.reader.common.Init
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.login.server.api.ITokenRefreshListener
import com.ixlefen.reader.login.server.impl.BaseLoginHelper
import com.ixlefen.reader.login.server.impl.LoginFunnelStatUtil
import com.ixlefen.reader.login.server.impl.phone.YWLoginResponse
import com.ixlefen.ywlogin.ui.constans.LoginConstance
import com.ixlefen.ywlogin.ui.helper.LoginHelper
import org.json.JSONObject

class QDLoginHelper : BaseLoginHelper() {

    override fun getLoginType(): Int {
        return 50
    }

    override fun onLogout(data: Bundle?) {

    }

    override fun startLogin(
        activity: Activity,
        data: Bundle?
    ) {
        // Each entry is put as a string value, and the whole map is handed to the login activity
        // as its page config.
        val pageCfg = ContentValues()
        pageCfg.put("title_bg", "#3399ff")
        pageCfg.put("title_txt", "起点账号登录")
        pageCfg.put("title_txt_color", "#ffffff")
        pageCfg.put("login_btn_bg", "#3399ff")
        pageCfg.put("log_btn_txt", "登录")
        pageCfg.put("login_btn_txt_color", "#ffffff")
        // 4099 is the request code matched in onActivityStart
        LoginHelper.startYWLoginActivity(activity, 4099, pageCfg)
        LoginFunnelStatUtil.reportLoginStart("account")
    }

    override fun onActivityStart(
        activity: Activity,
        data: Bundle?
    ) {
        // Only Bundles flagged as SDK callbacks of type 1 are handled; a null Bundle or any other
        // type returns without reporting success or failure.
        if (data == null) return
        val sdkCallbackType = data.getInt("THIRD_LOGIN_SDK_CALLBACK_TYPE", 0)
        if (sdkCallbackType != 1) return

        val requestCode = data.getInt("ACTIVITY_REQUEST_CODE", 0)
        val resultCode = data.getInt("ACTIVITY_RESULT_CODE", 0)
        // getParcelable gives null for a missing key, and the safe cast also gives null for a
        // Parcelable that is not an Intent.
        val dataIntent = data.getParcelable<Parcelable>("ACTIVITY_INTENT_DATA") as? Intent
        // Other request codes, and result codes other than OK or CANCELED, fall through without
        // any report.
        when (requestCode) {
            4099 -> {
                when (resultCode) {
                    Activity.RESULT_CANCELED -> {
                        // The cancel reason is written into the shared track params before the
                        // logout and the failure report.
                        getTrackParams()["yw_error_code"] = "cancel"
                        logout(null)
                        onLoginFailed(-8, null, Exception("起点登录取消"))
                    }
                    Activity.RESULT_OK -> {
                        // Without a result Intent nothing is reported and the login stays pending.
                        if (dataIntent == null) return
                        val ywKey = dataIntent.getStringExtra(LoginConstance.YWKEY) ?: ""
                        // A missing guid defaults to 0, so handleLoginSuccess then receives "0" as
                        // the guid string.
                        val ywGuid = dataIntent.getLongExtra(LoginConstance.YWGUID, 0)
                        handleLoginSuccess(ywGuid.toString(), ywKey, null)
                        LoginFunnelStatUtil.reportLoginSdkEnd("account", ywGuid.toString())
                    }
                }
            }
        }
    }

    override fun performLogin(
        openId: String?,
        token: String?,
        tokenObject: JSONObject?
    ) {
        // Records a completed login: it logs, sets isok to "1" in the track params and sends them
        // to RDM with the success flag set.
        LoginFunnelStatUtil.printOpenIdAndToken("QD", openId, token)
        this.logAction("quick login by qd", "loginSuccess")
        getTrackParams()["isok"] = "1"
        RDM.stat(
            "event_login_by_qd ", true,
            0, 0, getTrackParams(), false, false, Init.context
        )
        LoginFunnelStatUtil.reportLoginFailure("account")
    }

    override fun notifyLoginFailed(
        code: Int,
        message: String?,
        exception: Exception?
    ) {
        // String templates print a null message or a null exception as "null", so the log line is
        // always complete.
        this.logAction("quick login by qd","loginFailed :login type =${getLoginType()}, errCode =$code, errMsg=$message, exception = ${exception?.message}")
        getTrackParams()["isok"] = "0"
        // Same event name as the success path, but with success false and the first boolean after
        // the track params set to true.
        RDM.stat(
            "event_login_by_qd ", false,
            0, 0, getTrackParams(), true, false, Init.context
        )
        LoginFunnelStatUtil.reportLoginEnd("account", getTrackParams())
    }

    override fun refreshToken(data: Bundle?, listener: ITokenRefreshListener?) {
        // Refreshing is shared code in YWLoginResponse, and "QD" tags this caller.
        YWLoginResponse.refreshToken(data,listener,"QD")
    }

}
