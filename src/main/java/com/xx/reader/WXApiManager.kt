/*
 * Lazily builds one IWXAPI for the app id and caches it, and registers it with the app through
 * registerApp, tracked by the registered flag. The public string fields name the broadcast actions
 * and extra keys for login and share results, exposed to Java through @JvmField.
 */
package com.xx.reader

import android.content.Context

import com.qq.reader.component.logger.Logger
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WXApiManager {
    private val logTag = "WXApiManager"

    private var wxApi: IWXAPI? = null
    private var registered = false
    @JvmField
    val loginResultAction = "com.example.reader.wx.login.result"
    @JvmField
    val shareResultAction = "com.example.reader.wx.share.result"
    @JvmField
    val shareTypeKey = "share_type"
    @JvmField
    val shareTargetUrlKey = "share_targeturl"
    @JvmField
    val shareUniqueTagKey = "share_uniquetag"
    @JvmField
    val disableToastKey = "disableToast"
    @JvmField
    val appId = "YOUR_WX_APP_ID"

    fun getWeixinApi(application: Context): IWXAPI {
        var api = wxApi
        if (api != null)
            return api
        Logger.i(logTag, "[getWeixinApi] start.", true)

        // The third argument true asks the factory to check the app signature.
        api = WXAPIFactory.createWXAPI(application, appId, true)
        wxApi = api
        return api
    }

    fun registerApp(application: Context) {
        // Returns early only after a registration has succeeded; a false result from registerApp
        // or any exception leaves registered false, so a later call tries again.
        if (registered)
            return
        try {
            val api = getWeixinApi(application)
            // 仅在微信已安装且支持的 API 版本足够时注册
            if (api.isWXAppInstalled
                && !registered && api.wxAppSupportAPI >= 620823552
            ) {
                registered = api.registerApp(appId)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
