/*
 * Builds a GET request that sends a scene value plus browse and track records to the server's
 * third-party action endpoint, with Android ID and OAID added as headers. Callers must run the
 * setters and then buildUrl before the task is sent, because mUrl is assigned only in buildUrl.
 * Replies and connection errors only reach the listener set in init, which logs them and nothing
 * more.
 */
package com.qq.reader.plugin.audiobook.task

import com.qq.reader.appconfig.Config
import com.qq.reader.appconfig.OldServerUrl
import com.qq.reader.component.logger.Logger
import com.xx.reader.ReaderApplication
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import java.net.URLEncoder

/**
 * 第三方关联数据回传
 */
class ThirdPartDataTask : ReaderProtocolJSONTask() {

    private val TAG = "ThirdPartDataTask"

    private var scene: String = ""
    private var browse_records: String = ""
    private var track_records: String = ""

    init {
        // Both callbacks only log at error level, so the caller gets no result back and a failure
        // is not retried here.
        mListener = object: ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, ex: Exception?) {
                Logger.e(TAG, "onConnectionError:" + ex?.message, true)
            }

            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                jsonString: String?,
                i: Long
            ) {
                Logger.e(TAG, "onConnectionRecieveData:$jsonString", true)
            }

        }
    }

    override fun getRequestMethod(): String {
        return "GET"
    }

    /**
     * Each setter returns this so calls can be chained up to buildUrl.
     */
    fun setScene(scene: String): ThirdPartDataTask {
        this.scene = scene
        return this
    }

    fun setBrowseRecords(browse_records: String): ThirdPartDataTask {
        this.browse_records = browse_records
        return this
    }

    fun setTrackRecords(track_records: String): ThirdPartDataTask {
        this.track_records = track_records
        return this
    }

    fun buildUrl(): ThirdPartDataTask {
        // Only the two record values go through URLEncoder, so "a b&c" becomes "a+b%26c", while
        // scene is inserted as given.
        val param =
            "scene=$scene&browse_records=${URLEncoder.encode(browse_records)}&track_records=${
                URLEncoder.encode(track_records)
            }"
        mUrl = OldServerUrl.SERVER_URL + "common/thirdpart/action?" + param
        return this
    }

    override fun getBasicHeader(): HashMap<String, String> {
        // The base header setup runs first and its return value is ignored; the two device ids are
        // then added to mHeaders, which is what gets returned.
        super.getBasicHeader()
        mHeaders.put("androidId", Config.SysConfig.getAndroidId(ReaderApplication.getApplicationImp(), true))
        // A null OAID is sent as an empty header value.
        mHeaders.put("oaid", Config.SysConfig.getOaid(ReaderApplication.getApplicationImp())?:"")
        return mHeaders
    }
}
