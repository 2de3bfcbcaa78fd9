/*
 * Starts binding a WeChat account. When the WeChat client is installed, it shows a progress
 * message on the given activity and sends an auth request through the shared WXApiManager.
 * Otherwise it only shows a toast asking the user to install WeChat.
 */
package com.qq.reader.appconfig.account

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.ixlefen.reader.login.server.impl.wxlogin.WXApiManager
import kotlin.jvm.JvmStatic

object WxAccountBindUtil {

    /**
     * 绑定微信，调起微信授权页面
     */
    @JvmStatic
    fun bindWxAccount(activity: ReaderBaseActivity) {
        val wxApi = WXApiManager
        // 检测本地是否安装微信客户端
        if(wxApi.isWxAppInstalled()) {
            // The progress message is shown before the request is sent, and nothing in this method
            // dismisses it.
            activity.showProgress("正在登录")
            // 构造微信授权请求
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // In OAuth the state value comes back with the auth response, so the receiving side
            // can match it to this request.
            req.state = "xx_reader_wx_login"
            wxApi.getApi().sendReq(req)
            Logger.i("WxAccountBindUtil", "bindWxAccount", true)
        } else {
            // 本地没有安装微信，给出提示
            ReaderToast.makeTextWithMessage(Init.applicationContext, "请先安装微信客户端", 0).show()
            Logger.i("WxAccountBindUtil", "no install wx", true)
        }
    }
}
