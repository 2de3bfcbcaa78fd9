/*
 * Fetches the media entries attached to one chapter of one book, turns the image entries into
 * beans, caches them in MediaTextManager under that chapter and then tells the optional listener
 * and reports a timed load event. The constructor builds the URL and registers the response
 * listener, and run() stamps the start time before the request goes out. Every path through the
 * listener ends in exactly one of notifySuccess or notifyFailed. Both measure the elapsed time
 * from that stamp, call the listener and send the report.
 */
package com.qq.reader.content.media

import android.os.SystemClock
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.api.media.QueryMediaTextInfoListener
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.read.media.MediaTextEventReporter
import com.xx.reader.read.media.loadThumbnail
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

/**
 * Description: 请求媒体文件信息的task
 */
class QueryMediaTextInfoTask(private val cbid: String, private val ccid: Long, private val callback: QueryMediaTextInfoListener?) : ReaderProtocolJSONTask() {

    /**
     * Error codes for failures found on this side; they are sent as failReason in the report,
     * while a non-zero server code is sent unchanged.
     */
    companion object {

        const val TAG = "QueryMediaTextInfoTask"

        const val CODE_LOCAL_EXCEPTION = 1000

        const val CODE_NETWORK_EXCEPTION = 1001
    }

    /**
     * Set in run(); notifySuccess and notifyFailed subtract it from the current uptime to get the
     * cost time.
     */
    private var startRequestTime = 0L

    init {
        // Builds the query string, e.g. cbid "123" and ccid 45 give "?cbid=123&ccids=45&type=1",
        // which is appended to the chapter media list URL.
        val recommendParams = StringBuilder("")
        recommendParams.append("?cbid=")
                .append(cbid)
                .append("&ccids=")
                .append(ccid)
                .append("&type=1")
        mUrl = ServerUrl.chapterMediaListUrl + recommendParams

        Logger.i(TAG,mUrl)

        registerNetTaskListener(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(tast: ReaderProtocolTask?, e: Exception?) {
                val errorMsg = "QueryMediaTextInfoTask failed, bid = $cbid; cids = $ccid, server http error : $e"
                Logger.w(TAG, errorMsg)
                // A transport failure never reaches parsing and is reported with
                // CODE_NETWORK_EXCEPTION.
                notifyFailed(CODE_NETWORK_EXCEPTION, errorMsg)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, code: Long) {
                try {
                    // A body that is not valid JSON throws here and lands in the outer catch,
                    // which reports CODE_LOCAL_EXCEPTION.
                    val jsonObject = JSONObject(result)
                    // A reply without "code" gets -1, so it takes the failure branch with -1 as
                    // the error code.
                    val resultCode = jsonObject.optInt("code", -1)
                    if (0 == resultCode) {
                        val mediaTextList = ArrayList<MediaTextBaseBean>()
                        val dataObj = jsonObject.optJSONObject("data")
                        // If "data" or "photoFileInfo" is missing, nothing is parsed and an empty
                        // list is still cached and reported as success.
                        val photoFileInfoArray = dataObj?.optJSONArray("photoFileInfo")
                        photoFileInfoArray?.apply {
                            val gson = Gson()
                            for (index in 0 until length()) {
                                val outerObj = optJSONObject(index)
                                // cid is only used in log messages; a missing or non-numeric
                                // "ccid" makes toLong throw, so cid stays 0 and parsing goes on.
                                var cid = 0L
                                try {
                                    cid = outerObj.optString("ccid").toLong()
                                } catch (e: NumberFormatException) {
                                    Logger.i(TAG, "$e")
                                }
                                // Entries without a "mediaFiles" array are skipped.
                                val mediaFileArray = outerObj.optJSONArray("mediaFiles") ?: continue
                                for (innerObjIndex in 0 until mediaFileArray.length()) {
                                    val mediaInnerObj = mediaFileArray.optJSONObject(innerObjIndex) ?: continue
                                    // Only type 1 maps to a bean class; entries of any other type,
                                    // or with no type, are skipped.
                                    val mediaBeanClass = getBeanClass(mediaInnerObj.optInt("type", -1)) ?: continue
                                    try {
                                        val mediaBean: MediaTextBaseBean? = gson.fromJson(mediaInnerObj.toString(), mediaBeanClass)
                                        // Duplicates, judged by the bean's equals, are kept once,
                                        // even when they come from different outer entries.
                                        if (mediaBean != null && !mediaTextList.contains(mediaBean)) {
                                            mediaBean.loadThumbnail()
                                            mediaTextList.add(mediaBean)
                                        }
                                    } catch (e: Exception) {
                                        Logger.w(TAG, "QueryMediaTextInfoTask cid = $cid , $e")
                                    }
                                }
                            }
                        }
                        // The parsed list replaces whatever is cached for this ccid; an existing
                        // non-empty list is removed first and the new one is then stored.
                        val mtm = MediaTextManager.getInstance(cbid)
                        if (!mtm.getList(ccid).isEmpty()) {
                            mtm.remove(ccid)
                        }
                        mtm.putList(ccid, mediaTextList)
                        notifySuccess(mediaTextList)
                    } else {
                        val errorMsg = "QueryMediaTextInfoTask failed, bid = $cbid; cids = $ccid : server result code : $resultCode"
                        Logger.w(TAG, errorMsg)
                        // The server's own code becomes the reported failReason.
                        notifyFailed(resultCode, errorMsg)
                    }
                } catch (e: Exception) {
                    val errorMsg = "QueryMediaTextInfoTask failed, bid = $cbid; cids = $ccid : exception : $e"
                    Logger.w(TAG, errorMsg)
                    notifyFailed(CODE_LOCAL_EXCEPTION, errorMsg)
                }
            }
        })
    }

    override fun run() {
        // Stamped before super.run() so that the cost time covers the whole request.
        startRequestTime = SystemClock.uptimeMillis()
        super.run()
    }


    /**
     * Maps the entry's "type" field to the Gson target class; null means the entry is not
     * supported.
     */
    private fun getBeanClass(type: Int): Class<out MediaTextBaseBean>? = when (type) {
        1 -> MediaTextImageBean::class.java
        else -> null
    }

    /**
     * The report is sent even when no listener was given.
     */
    private fun notifyFailed(errorCode: Int, message: String) {
        val costTime = SystemClock.uptimeMillis() - startRequestTime
        callback?.onFailure(message)
        report(cbid, "$ccid", false, errorCode, costTime)
    }

    private fun notifySuccess(mediaList: List<MediaTextBaseBean>) {
        val costTime = SystemClock.uptimeMillis() - startRequestTime
        callback?.onSuccess(mediaList)
        report(cbid, "$ccid", true, 0, costTime)
    }

    /**
     * The chapter id always goes in extra, and failReason is added only when the load failed.
     */
    private fun report(bid: String, cid: String, isSuccess: Boolean, errorCode: Int, costTime: Long) {
        val extra = JSONObject()
        extra.put("cid", cid)
        if (!isSuccess) {
            extra.put("failReason", "$errorCode")
        }
        MediaTextEventReporter.reportEvent("picture_info_load", bid, costTime, extra, isSuccess, 100)
    }

}
