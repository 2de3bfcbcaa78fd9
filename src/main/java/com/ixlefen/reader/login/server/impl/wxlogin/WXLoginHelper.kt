package com.ixlefen.reader.login.server.impl.wxlogin

import android.app.Activity
import android.os.Bundle
import com.qq.reader.common.Init
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.login.server.api.ITokenRefreshListener
import com.ixlefen.reader.login.server.impl.BaseLoginHelper
import com.ixlefen.reader.login.server.impl.LoginFunnelStatUtil
import com.ixlefen.reader.login.server.impl.LoginServerConfig
import com.ixlefen.reader.login.server.impl.phone.YWLoginResponse
import com.ixlefen.ywlogin.YWLogin
import org.json.JSONObject

/**
 * WeChat login. WeChat's auth page gives a code, and exchangeYWKey trades it for a YW guid and key;
 * the result is handled by WXLoginExchangeYWKey.
 */
class WXLoginHelper : BaseLoginHelper() {

    override fun getLoginType(): Int {
        return 2
    }

    override fun getFallbackLoginType(): Int {
        return -4
    }

    override fun startLogin(activity: Activity, data: Bundle?) {
        getStatParams()["do_login_type"] = "quick"
        LoginFunnelStatUtil.reportLoginStart("weixin")
        if (!WXApiManager.isWxAppInstalled()) {
            getStatParams()["tripartite_error_code"] = "not_installed"
            onLoginFailed(-4, "请先安装微信客户端", Exception("wx not installed"))
            logStep("do login by weixin", "wx not installed")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "xx_reader_wx_login"
        val sent = WXApiManager.getApi().sendReq(req)
        logStep("do login by weixin", "send auth request: $sent")
        if (!sent) {
            getStatParams()["tripartite_error_code"] = "unknown"
            onLoginFailed(-4, "登录失败，请重新登录", Exception("wx auth request not sent"))
        }
    }

    /**
     * Trades the code of WeChat's auth page for a YW guid and key.
     */
    fun exchangeYWKey(activity: Activity, code: String) {
        logStep("do login by weixin", "start exchangeYWKey")
        YWLogin.weixinConnectionLoginBySdk(code, "", WXLoginExchangeYWKey(this, activity))
    }

    override fun performLogin(openId: String?, token: String?, tokenObject: JSONObject?) {
        logStep("do login by weixin", "loginSuccess")
        getStatParams()["isok"] = "1"
        RDM.stat("event_login_by_wx", true, 0, 0, getStatParams(), false, false, Init.context)
        LoginFunnelStatUtil.reportLoginFailure("weixin")
    }

    override fun notifyLoginFailed(errCode: Int, errMsg: String?, throwable: Exception?) {
        logStep("do login by weixin", "loginFailed :login type =${getLoginType()}, errCode =$errCode, errMsg=$errMsg, exception = ${throwable?.message}")
        getStatParams()["isok"] = "0"
        RDM.stat("event_login_by_wx", false, 0, 0, getStatParams(), true, false, Init.context)
        LoginFunnelStatUtil.reportLoginEnd("weixin", getStatParams())
    }

    override fun refreshToken(bundle: Bundle?, listener: ITokenRefreshListener?) {
        YWLoginResponse.refreshToken(bundle, listener, "WX")
    }

    /** Only the stored WeChat tokens are cleared here. */
    override fun onLogout(bundle: Bundle?) {
        LoginServerConfig.setWxAccessToken("")
        LoginServerConfig.setWxOpenId("")
        logStep("do login by weixin", "logout")
    }

    fun getStatParams(): MutableMap<String, String> = getTrackParams()

    fun logStep(step: String, result: String) = logAction(step, result)

    fun onLoginSuccess(ywGuid: String?, ywKey: String?, data: JSONObject?) = handleLoginSuccess(ywGuid, ywKey, data)
}
