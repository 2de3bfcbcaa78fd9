/*
 * Handles the cloud response for a book's chapter list. It parses the NetResult envelope. Failures
 * of any kind go to onFailed with -1. On code 0 it reads the list that is currently stored, passes
 * both the old and the new list to checkChapterValidation, then saves the new list and returns it
 * through onSuccess.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class CloudChapterListTask(
    private val callback: CommonCallback<List<ChapterInfo>>?,
    private val bookId: Long?
) : ReaderJSONNetTaskListener {

    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(
        task: ReaderProtocolTask?,
        result: String?,
        size: Long
    ) {
        val jsonStr = result
        if (TextUtils.isEmpty(jsonStr)) {
            callback?.onFailed(-1, "json parse exception.")
            return
        }

        val type = ChapterListNetResultTypeToken().type
        var netResult: NetResult<List<ChapterInfo>>? = null
        try {
            netResult = Gson().fromJson(jsonStr, type)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Logger.e(
                "ContentServiceImpl",
                "NetResult<List<ChapterInfo>> from json failed. " + ex.message,
                true
            )
        }
        // Any code other than 0 is folded into the same -1 "json parse exception." failure as a
        // parse error.
        if (netResult == null || netResult.code != 0) {
            callback?.onFailed(-1, "json parse exception.")
        } else {
            // The stored list must be read before saveChapterList runs, or the old copy would
            // already be replaced by the new one.
            val originChapterList = ContentServiceImpl.getChapterList(bookId)
            // The check runs before the save, so it sees the old and the new list side by side.
            ContentServiceImpl.checkChapterValidation(bookId, originChapterList, netResult.data)

            ContentServiceImpl.saveChapterList(bookId, netResult.data)

            // The callback receives the list just saved, which can be null if the envelope had no
            // data.
            callback?.onSuccess(netResult.data)
        }
    }

}
