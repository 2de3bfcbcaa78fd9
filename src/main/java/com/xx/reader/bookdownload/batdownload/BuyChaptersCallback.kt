/*
 * Bridges a chapter purchase to the batch download. Failures become an XXChapterPurchaseResult for
 * the caller. Success notifies the caller, posts a purchase-done event on the bus, and then
 * downloads both the free and the just-bought chapters through the owning XXChapterBatHandle.
 */
package com.xx.reader.bookdownload.batdownload

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.listener.IChapterPurchaseCallback
import com.xx.reader.bookdownload.subscribe.XXChapterPurchaseResult
import com.xx.reader.bookdownload.subscribe.XXIChapterPurchaseListener
import com.ixlefen.baseutil.livedatabus.LiveDataBus

class BuyChaptersCallback(
    private val listener: XXIChapterPurchaseListener?,
    private val buyChapterIds: List<Long>,
    private val downloadChapters: List<Long>,
    private val handle: XXChapterBatHandle
) : IChapterPurchaseCallback {
    override fun onFail(code: Int, msg: String?, payState: Int) {
        Logger.i(
            "XXChapterBatHandle",
            "doChapterPurchase onFail...code = $code",
            true
        )
        when (code) {
            // A locked-chapter failure becomes code -1350 with an amount-mismatch message and
            // keeps the given payState. Other codes keep their own code and message, with a
            // default text and payState -1.
            IChapterPurchaseCallback.ErrorCode.getChapterLockedCode() -> {
                val result = XXChapterPurchaseResult(-1350, "金额不一致", payState)
                listener?.onResult(result)
            }
            else -> {

                val result = XXChapterPurchaseResult(code, msg ?: "系统异常", -1)
                listener?.onResult(result)
            }

        }
    }

    override fun onSuccess(ccids: List<Long>) {
        Logger.i(
            "XXChapterBatHandle",
            "doChapterPurchase onSuccess...",
            true
        )
        // Reports the requested buyChapterIds. The event and the download below still run when no
        // listener is set.
        listener?.onSuccess(buyChapterIds)
        //发送事件
        LiveDataBus.getInstance().with("xx_chapter_purchase_done").postValue(true)
        //执行下载
        val list = arrayListOf<Long>()
        list.addAll(downloadChapters)
        list.addAll(buyChapterIds)
        handle.doBatDownload(list)

    }
}
