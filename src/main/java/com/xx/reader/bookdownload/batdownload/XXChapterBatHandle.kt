/*
 * Drives a batch chapter download for one book: an optional purchase first, then the download
 * split into chunks sent to ContentServiceImpl. A purchase goes through BuyChaptersCallback, which
 * calls back into doBatDownload on success. Each chunk reports to a DownloadTaskCallback, which
 * reads the listener through getListener when the last chunk ends. setListener should therefore be
 * called before downloading, because an unset listener drops both the start and the finish.
 */
package com.xx.reader.bookdownload.batdownload

import com.qq.reader.component.logger.Logger
import com.xx.reader.bookdownload.subscribe.XXChapterPurchaseTask
import com.xx.reader.bookdownload.subscribe.XXIChapterPurchaseListener
import com.xx.reader.bookreader.ContentServiceImpl
import java.util.concurrent.atomic.AtomicInteger

//批量下载控制器
class XXChapterBatHandle(private val bookId: Long) {
    private var listener: BatDownloadListener? = null

    fun buyChapters(
        downloadChapters: List<Long>,
        buyChapterIds: List<Long>,
        buyMode: Int,
        bookId: Long,
        extras: List<String>?,
        purchaseListener: XXIChapterPurchaseListener?
    ) {
        // Mode 0 skips buying: it downloads everything at once and reports success with an empty
        // list. The bookId parameter is used only for the purchase, while downloads use the
        // constructor's bookId.
        if (buyMode == 0) {
            val list = arrayListOf<Long>()
            list.addAll(downloadChapters)
            list.addAll(buyChapterIds)
            doBatDownload(list)
            purchaseListener?.onSuccess(emptyList())
        } else {
            ContentServiceImpl.buyChapters(
                bookId,
                buyChapterIds,
                buyMode,
                extras,
                XXChapterPurchaseTask.BAT_SUBSCRIBE,
                BuyChaptersCallback(
                    purchaseListener, buyChapterIds, downloadChapters, this
                )
            )

        }
    }


    @Synchronized
    fun doBatDownload(downloadChapters: List<Long>) {
        // toSet keeps first-occurrence order, so duplicates are dropped without reordering.
        val cids = downloadChapters.toSet().toList() //去重
        val size = cids.size
        Logger.i("XXChapterBatHandle", "doBatDownload批量下载 size = $size",true)
        if (size == 0) return
        val maxSize = 50
        val tasks = arrayListOf<List<Long>>()

        var start = 0
        var end = maxSize
        // IntRange is inclusive, so the first loop chunk holds 51 ids and later ones hold 50. With
        // 120 ids the chunks are 0..50, 51..100 and then the tail 101..119.
        while (end < size && start < size) {
            tasks.add(cids.slice(IntRange(start, end)))
            start = end + 1
            end += maxSize
        }
        if (end >= size && start < size) {
            tasks.add(cids.slice(IntRange(start, size - 1)))
        }
        val passIds = arrayListOf<Long>() //可乱序
        val failIds = arrayListOf<Long>() //可乱序
        val lock = Any() //保证结果列表同步
        val pendingCount = tasks.count { it.isNotEmpty() }
        val taskCount = AtomicInteger(pendingCount)
        for (task in tasks) {
            if (task.isNotEmpty()) {
                ContentServiceImpl.downloadChapters(
                    bookId,
                    task,
                    DownloadTaskCallback(
                        lock, taskCount, this, passIds, failIds
                    )
                )
            }
        }

        if (pendingCount > 0) {
            listener?.onDownloadStarted(cids)
        }
    }

    fun setListener(batDownloadListener: BatDownloadListener) {
        listener = batDownloadListener
    }

    internal fun getListener(): BatDownloadListener? = listener

    companion object
}
