/*
 * Builds a JSON network task that sends device identifiers to ServerUrl.handleAllUrl. All setup
 * happens in the constructor. Caller params become headers, and the android ID, IMEI and OAID are
 * packed into a JSON object. That text is recorded through RDM.stat, then passed through
 * Fock.lock, and the result travels in the xxExtra header. getBasicHeader later adds the ua2 and
 * sysua headers on top of the base headers.
 */
package com.qq.reader.common.readertask.protocol

import com.qq.reader.appconfig.Config
import com.qq.reader.component.logger.Logger
import com.qq.reader.msa.AndroidDeviceTracker
import com.qq.reader.msa.AndroidIdHandler
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.tracker.AndroidTracker
import com.ixlefen.fock.Fock
import org.json.JSONObject
import java.net.URLEncoder

class CommonAllTask @JvmOverloads constructor(
    listener: ReaderJSONNetTaskListener,
    params: Map<String, String>? = null
) : ReaderProtocolJSONTask(listener) {
    private var requestBody: String? = null

    private val TAG = "CommonAllTask"

    init {
        val androidId = AndroidIdHandler.getCachedAndroidId()
        val imei = Config.SysConfig.getImei(context.applicationContext, true)
        val oaid: String? = Config.SysConfig.getOaid(context.applicationContext)
        params?.forEach {
            // Entries with a null or empty key or value are dropped instead of being sent as empty
            // headers.
            if (!it.key.isNullOrEmpty() && !it.value.isNullOrEmpty()) {
                Logger.i(TAG, "it.key = ${it.key} it.value = ${it.value}")
                addHeader(it.key, it.value)
            }
        }

        val requestObject = JSONObject().run {
            put("androidId", androidId)
            put("imei", imei)
            // A null OAID is written as an empty string, so the oaid key is always present in the
            // JSON.
            put("oaid", oaid ?: "")
        }

        val oriData = requestObject.toString()
        val stateMap = HashMap<String, String>()
        stateMap["xxExtra"] = oriData
        RDM.stat("request_handle_all", stateMap, context)
        Logger.i(TAG, "originalData length = ${oriData.length}")

        val lockData = Fock.lock(oriData)
        Logger.i(TAG, "lock = $lockData")
        addHeader("xxExtra", lockData)

        Logger.i(TAG, "handleall invoked. upload device information. requestBody = $requestBody", true)
        mUrl = ServerUrl.handleAllUrl
    }

    override fun getBasicHeader(): HashMap<String, String>? {
        // The base headers are built first, so the two user-agent headers are added to mHeaders
        // afterwards. If a lookup or encoding throws, that header is set to an empty string rather
        // than omitted.
        super.getBasicHeader()
        try {
            // 重新带上UserAgent标识
            val msaUserAgent: String = AndroidDeviceTracker.getUserAgent(ReaderApplication.getApplicationImp())
            mHeaders?.put("ua2", URLEncoder.encode(msaUserAgent, "utf-8"))
        } catch (e: Throwable) {
            Logger.w(TAG, e.message)
            mHeaders?.put("ua2", "")
        }
        try {
            val umid = AndroidTracker.getSystemUserAgent()
            mHeaders?.put("sysua", URLEncoder.encode(umid, "utf-8"))
        } catch (e: Throwable) {
            Logger.w(TAG, e.message)
            mHeaders?.put("sysua", "")
        }
        return mHeaders
    }
}
