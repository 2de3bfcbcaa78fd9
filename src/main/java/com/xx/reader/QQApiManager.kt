/*
 * Lazily creates one Tencent SDK client, caches it for every later call, and exposes the object to
 * Java through instance.
 */
package com.xx.reader

import android.content.Context

import com.qq.reader.component.logger.Logger
import com.tencent.tauth.Tencent

object QQApiManager {
    @JvmField
    val instance: QQApiManager = this

    private val logTag = "QQApiManager"

    private var tencentApi :Tencent? = null

    fun getTencentApi( context: Context ): Tencent {
        var api = tencentApi
        if ( null != api ) return api

        Logger.i( logTag, "[getTencentApi] start.", true )

        // The application context is used so the cached client holds no activity.
        api = Tencent.createInstance(
            "YOUR_QQ_APP_ID",
            context.applicationContext,
            "com.xx.reader.fileprovider"
        )

        tencentApi = api
        return api
    }

}
