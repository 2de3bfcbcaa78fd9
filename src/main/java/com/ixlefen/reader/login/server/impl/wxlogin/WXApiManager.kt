/*
 * Lazily creates one IWXAPI for appId with the application context and caches it, so every later
 * call reuses the same instance.
 */
package com.ixlefen.reader.login.server.impl.wxlogin

import com.qq.reader.common.Init
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.jvm.JvmField

object WXApiManager {

    @JvmField
    val appId = "YOUR_WX_APP_ID"

    private var wxApi: IWXAPI? = null

    fun getApi(): IWXAPI {
        if (wxApi == null){
            wxApi = WXAPIFactory.createWXAPI(Init.applicationContext, appId)
        }
        return wxApi!!
    }

    /**
     * 判断手机是否安装微信
     * @return true 已安装 , false 未安装
     */
    fun isWxAppInstalled():Boolean{
        return getApi().isWXAppInstalled
    }
}
