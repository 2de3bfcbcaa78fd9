/*
 * Handles the response to a batch chapter purchase by reading code and msg with org.json. On code
 * 0 it tells ContentServiceImpl that the book's chapters were bought, then reports the requested
 * chapterIds to the callback.
 */
package com.xx.reader.bookreader

import com.xx.reader.api.listener.IChapterPurchaseCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

class ChapterPurchaseTaskListener(private val bookId: Long, private val callback: IChapterPurchaseCallback?, private val chapterIds: List<Long>) : ReaderJSONNetTaskListener {

    override fun onConnectionRecieveData(task: ReaderProtocolTask, str: String, extra: Long) {
        com.qq.reader.component.logger.Logger.d("XXChapterBatHandle", "XXChapterPurchaseTask批量订阅成功 str $str")
        val resultData = JSONObject(str)
        val code = resultData.optInt("code")
        val msg = resultData.optString("msg")
        if (code == 0) {
            ContentServiceImpl.onChapterPurchased(bookId, null)
            callback?.onSuccess(chapterIds)
        } else {
            // On failure, the data field is read as an integer error code and passed as the third
            // argument. It is 0 when data is absent or not numeric.
            val errorCode = resultData.optInt("data")
            callback?.onFail(code, msg, errorCode)
        }
    }

    override fun onConnectionError(task: ReaderProtocolTask, e: Exception) {
        com.qq.reader.component.logger.Logger.d("XXChapterBatHandle", "XXChapterPurchaseTask批量订阅失败")
        // A connection failure uses the callback's network error code and gives no third argument.
        callback?.onFail(IChapterPurchaseCallback.ErrorCode.networkErrorCode, "网络异常，请稍后重试")
    }
}
