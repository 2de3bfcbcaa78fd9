/*
 * Builds GET requests to two deep-link endpoints and returns their parsed results as LiveData.
 * Both methods put the cached Android ID, IMEI and OAID into a JSON object and pass it through
 * Fock.lock into the xxExtra header. They also add URL-encoded app and system user agents as
 * headers. A single shared instance is reached through getInstance.
 */
package com.xx.reader.launch.task

import android.content.Context
import androidx.lifecycle.LiveData
import com.qq.reader.appconfig.Config
import com.qq.reader.component.logger.Logger
import com.qq.reader.msa.AndroidDeviceTracker
import com.qq.reader.msa.AndroidIdHandler
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.net.NetReq
import com.xx.reader.net.NetResponse
import com.ixlefen.component.tracker.AndroidTracker
import com.ixlefen.fock.Fock
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class AttributionHandler {

    companion object {
        /**
         * Created eagerly, and getInstance returns this same object on every call, though the
         * public constructor still allows other instances.
         */
        private val instance = AttributionHandler()

        @JvmStatic
        fun getInstance() : AttributionHandler {
            return instance
        }

    }

    /**
     * Response type handed to NetReq for fetchDeeplink; code starts at 0 and every field is
     * nullable, so callers must null-check before use.
     */
    class GetDeeplinkResponse: IgnoreProguard() {
        var code: Int? = 0
        var msg: String? = null
        var data: GetDeeplinkRespData? = null
    }

    /**
     * Payload of GetDeeplinkResponse; every field is nullable and defaults to null.
     */
    class GetDeeplinkRespData: IgnoreProguard() {
        var adid: String? = null
        var channel: String? = null
        var product: String? = null
        var materialType: String? = null
        var materialTypeValue: String? = null
        var qurl: String? = null
        var url: String? = null
        var time: Long? = null
        var cbid: Long? = null
    }

    /**
     * Response type for deleteDeeplink, where data holds a Boolean result.
     */
    class DelDeeplinkResponse: IgnoreProguard() {
        var code: Int? = 0
        var msg: String? = null
        var data: Boolean? = null
    }

    /**
     * The request goes out through loadWithLiveData, and the result reaches the caller through the
     * returned LiveData.
     */
    fun fetchDeeplink(context: Context): LiveData<NetResponse<GetDeeplinkResponse>> {
        val req = NetReq(GetDeeplinkResponse::class.java)
        val deepLinkUrl = ServerUrl.Launch.deepLinkUrl
        req.setUrl(deepLinkUrl)
        val androidId = AndroidIdHandler.getCachedAndroidId()
        val imei = Config.SysConfig.getImei(context.applicationContext, true)
        val oaid = Config.SysConfig.getOaid(context.applicationContext)
        val dataObj = JSONObject()
        dataObj.put("androidId", androidId)
        dataObj.put("imei", imei)
        // org.json drops a key whose value is null, so oaid is replaced by an empty string to keep
        // its key present; androidId and imei are put as returned.
        dataObj.put("oaid", oaid ?: "")
        val dataStr = dataObj.toString()
        // Only the length of the identity JSON is logged, never its content.
        Logger.i("AttributionHandler", "originalData length = ${dataStr.length}")
        // Only the Fock.lock() output leaves the device. The plain JSON is not written to the
        // log.
        val encoded = Fock.lock(dataStr)
        req.addHeader("xxExtra", encoded)
        // Any Throwable from building or encoding the user agent is logged, and the header is set
        // to an empty string so ua2 is always sent.
        try {
            val ua =
                URLEncoder.encode(
                    AndroidDeviceTracker.getUserAgent(
                        ReaderApplication.getApplicationImp()
                    ),
                    "utf-8"
                )
            req.addHeader("ua2", ua)
        } catch (e: Throwable) {
            Logger.w("AttributionHandler", e.message)
            req.addHeader("ua2", "")
        }
        // Same fallback for the system user agent, so sysua is always present even when encoding
        // fails.
        try {
            val ua = URLEncoder.encode(AndroidTracker.getSystemUserAgent(), "utf-8")
            req.addHeader("sysua", ua)
        } catch (e: Throwable) {
            Logger.w("AttributionHandler", e.message)
            req.addHeader("sysua", "")
        }
        // GET carries no body, so the identity data travels only in the headers added above.
        req.useGet()
        return req.loadWithLiveData()
    }

    @Throws(JSONException::class)
    fun deleteDeeplink(context: Context): LiveData<NetResponse<DelDeeplinkResponse>> {
        val req = NetReq(DelDeeplinkResponse::class.java)
        val deepLinkUrl = ServerUrl.Launch.delDeepLinkUrl
        req.setUrl(deepLinkUrl)
        val androidId = AndroidIdHandler.getCachedAndroidId()
        val imei = Config.SysConfig.getImei(context.applicationContext, true)
        val oaid = Config.SysConfig.getOaid(context.applicationContext)
        val dataObj = JSONObject()
        dataObj.put("androidId", androidId)
        dataObj.put("imei", imei)
        dataObj.put("oaid", oaid ?: "")
        val dataStr = dataObj.toString()
        Logger.i("AttributionHandler", "originalData length = ${dataStr.length}")
        val encoded = Fock.lock(dataStr)
        req.addHeader("xxExtra", encoded)
        try {
            val ua =
                URLEncoder.encode(
                    AndroidDeviceTracker.getUserAgent(
                        ReaderApplication.getApplicationImp()
                    ),
                    "utf-8"
                )
            req.addHeader("ua2", ua)
        } catch (e: Throwable) {
            Logger.w("AttributionHandler", e.message)
            req.addHeader("ua2", "")
        }
        try {
            val ua = URLEncoder.encode(AndroidTracker.getSystemUserAgent(), "utf-8")
            req.addHeader("sysua", ua)
        } catch (e: Throwable) {
            Logger.w("AttributionHandler", e.message)
            req.addHeader("sysua", "")
        }
        req.useGet()
        return req.loadWithLiveData()
    }

}
