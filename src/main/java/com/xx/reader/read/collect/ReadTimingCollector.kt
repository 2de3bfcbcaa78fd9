/*
 * Tracks how long a book is read and reports it through ReaderModule.miscService as a total plus a
 * JSON array whose items map a chapter id string to an object with readTime, is_tail and ccid.
 * Page switches add the time since the last tick to the old chapter in chapterTimeInfo, capped per
 * tick, and uploadReadTiming2 turns that map into pendingEntries, sends them and clears both.
 * Uploads run on a chapter change, in onChapterEnd, and from a main-looper Handler every three
 * minutes after onReadStart, which must run first to set the tick origin. onReadStop cancels the
 * timer and may send one fixed-length exit entry, while onProgressUpdate and onPageChanged measure
 * and send a clamped open-to-close interval.
 */
package com.xx.reader.read.collect

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.service.IMiscService
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.ReadEventListener
import com.xx.reader.read.ui.buypage.BuyPageInfoEx
import com.xx.reader.reader.api.StartParams
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import java.util.HashMap
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

class ReadTimingCollector(private val context: Context, private val bookId: Long) :
    ReadEventListener, Handler.Callback {
    private val tag = "ReadTimingCollector"

    private var bookInfo: BookInfo? = null
    private var startTime: Long = 0
    private val handler = Handler(Looper.getMainLooper(), this)

    /**
     * Adds up readTime across entries, reading only the first key of each item and skipping items
     * that are not objects or have no keys. Example:
     * [{"5":{"readTime":1000}},{"7":{"readTime":2500}}] gives 3500.
     */
    private fun sumReadTime(entries: JSONArray): Long {
        var all = 0L
        for (i in 0 until entries.length()) {
            val o = entries.optJSONObject(i)
            if (o == null || o.keys() == null || !o.keys().hasNext()) {
                continue
            }
            val next = o.optJSONObject(o.keys().next() as String)
            if (next != null) {
                all += next.optLong("readTime")
            }
        }
        return all
    }

    /**
     * 每页停留时长、阅读总时长上报字段定义：
     *1、"readTime": 停留时长（毫秒）
     *2、"is_tail": 是否尾页（0/1）
     *3、"ccid":章节ID
     */
    private val autoUploadIntervalMs = 3 * 60 * 1000L    // 定时上报检测间隔：3分钟
    private val maxReadTimeMs = 3 * 60 * 1000    // 每页最大阅读时长 3分钟
    private val exitReportTimeMs = 3 * 60 * 1000    // 退出方式的阅读时长 3分钟
    private val maxCommentTimeMs = 5 * 60 * 1000L    // 段评预览最大时长 5分钟
    private val minCommentTimeMs = 3 * 1000    // 段评预览最小上报时长 3秒钟
    private val pageTurnIdleMs = 5 * 1000    // 页面切换的空闲时长 5秒钟
    private val MSG_UPLOAD = 1
    private val MSG_UPLOAD_DEVICE = 2
    private var commentOpenTime = 0L    // 段评浮层进入时间
    private var commentCloseTime = 0L    // 段评浮层关闭时间
    private var startParams: StartParams? = null
    private var currentChapter: ChapterInfo? = null

    private var pendingEntries = JSONArray()

    private var resumeTime = System.currentTimeMillis()
    /**
     * Accumulated milliseconds per chapter id since the last upload; uploadReadTiming2 packages
     * and clears it.
     */
    private val chapterTimeInfo = hashMapOf<Long, Long>()
    /**
     * Wall-clock time of the last tick; onReadStart sets it first, and calcReadTime2 and the
     * buy-page branches reset it.
     */
    private var lastTickTime = 0L
    /**
     * While false, page switches and uploads are ignored; onChapterStart sets it and onChapterEnd
     * clears it.
     */
    private var isInReadPage = true
    private var isChapterEnd: Boolean = false
    private var uploadCount: Int = 0

    // 累计章节阅读时长，单次最多计入3分钟
    private fun calcReadTime2(currentCcid: Long) {
        val now = System.currentTimeMillis()
        val readTimeMs = chapterTimeInfo[currentCcid] ?: 0
        if (now - lastTickTime > maxReadTimeMs) {
            Logger.i(tag, "calcReadTime() invoked. read time over 3 mins, actual time = ${(now - lastTickTime)}", true)
        }
        // Example: lastTickTime 10,000 and now 250,000 give 240,000, so 180,000 is added to the
        // chapter.
        val newReadTimeMs =
            readTimeMs + min(maxReadTimeMs.toLong(), now - lastTickTime)
        Logger.i(
            tag,
            "calcReadTime() invoked.before: ${chapterTimeInfo[currentCcid]} ==> after: $newReadTimeMs",
            true
        )
        chapterTimeInfo[currentCcid] = newReadTimeMs
        // Resetting the tick here makes the next call measure only from this point, so no interval
        // is counted twice.
        lastTickTime = System.currentTimeMillis()
    }

    // 退出上报
    private fun reportExitReadTime() {
        // currentChapter is set only by onChapterEnd, so before that call nothing is sent.
        val ccid = currentChapter?.ccid ?: return
        if (ccid <= 0) {
            return
        }
        val now = System.currentTimeMillis()
        // A flat three-minute entry is sent only when more than three minutes passed since the
        // last tick and that tick is later than the last close time recorded by onPageChanged; the
        // actual gap is never reported.
        if (now - lastTickTime > exitReportTimeMs && lastTickTime > commentCloseTime) {
            val jsonChapter = JSONObject()
            jsonChapter.put("readTime", exitReportTimeMs)
            jsonChapter.put("is_tail", 0)
            jsonChapter.put("ccid", ccid)
            val map = JSONObject()
            map.put(ccid.toString(), jsonChapter)
            val entries = JSONArray()
            entries.put(map)
            val miscService = ReaderModule.miscService
            miscService?.reportReadTime(bookId, exitReportTimeMs.toLong(), entries.toString())
            Logger.i(tag, "退出上报三分钟时长：$entries", true)
        }
    }

    // 章节阅读时长封装
    private fun packageChapterReadTiming(ccid: Long, chapterTotalTime: Long, isTail: Int) {
        Logger.i(tag, "packageChapterReadTiming chapterTotalTime = $chapterTotalTime", true)
        val jsonChapter = JSONObject()
        jsonChapter.put("readTime", chapterTotalTime)
        jsonChapter.put("is_tail", isTail)
        jsonChapter.put("ccid", ccid)
        val map = JSONObject()
        map.put(ccid.toString(), jsonChapter)
        // Entries only accumulate here; nothing is sent until uploadReadTiming2 or onPageChanged
        // sends and replaces pendingEntries.
        pendingEntries.put(map)
    }

    // 阅读时长提交
    private fun uploadReadTiming2() {
        // Returning here keeps chapterTimeInfo intact, so its time goes out with a later upload
        // once isInReadPage is true again.
        if (!isInReadPage) {
            Logger.w(tag, "uploadReadTiming(): did not in the read page,abandon this upload.", true)
            return
        }
        uploadCount++
        for (item in chapterTimeInfo.entries) {
            packageChapterReadTiming(item.key, item.value, if (isChapterEnd) 1 else 0)
        }
        val totalReadTime = sumReadTime(pendingEntries)
        Logger.i(
            tag,
            "uploadReadTiming invoked. chapterTimeInfo.entries = ${pendingEntries.length()}" +
                " totalReadTime = $totalReadTime",
            true
        )
        Logger.i(tag, "==========================================================")
        for (i in 0 until pendingEntries.length()) {
            Logger.i(tag, "entries[$i] = ${pendingEntries.get(i)}")
        }
        Logger.i(tag, "==========================================================")
        // The map is cleared before the empty check, so accumulation restarts from zero even when
        // nothing is sent.
        chapterTimeInfo.clear()
        if (pendingEntries.length() == 0) {
            return
        }
        ReaderModule.miscService?.reportReadTime(bookId, totalReadTime, pendingEntries.toString())
        // pendingEntries is replaced after the call whether or not a service was available.
        pendingEntries = JSONArray()
    }

    override fun onReadStart(startParams: StartParams?, bookInfo: BookInfo) {
        this.startTime = System.currentTimeMillis()
        this.bookInfo = bookInfo
        this.startParams = startParams
        // Starts the periodic upload; handleMessage reschedules it and onReadStop removes it.
        handler.sendEmptyMessageDelayed(MSG_UPLOAD, autoUploadIntervalMs)
        lastTickTime = startTime
        Logger.i(tag, "start read. book alias = ${startParams?.bookAlias}", true)
        // The extra device upload is scheduled only when bookAlias is null or empty.
        if (TextUtils.isEmpty(startParams?.bookAlias)) {
            // uDevice进入时机处理
            handler.sendEmptyMessageDelayed(MSG_UPLOAD_DEVICE, 5 * 1000L)
        }
        val map = mutableMapOf<String, String>()
        map["bid"] = bookId.toString()
        startParams?.bookAlias?.let {
            map["kol_book"] = it
        } ?: let {
            map["kol_book"] = ""
        }
        RDM.stat("read_start_read", map, context)
    }

    override fun onProgressUpdate(pageId: Long, index: Int) {
        Logger.i(tag, "paraCommentPageOpened invoked.", true)
        // Only stores the open time; onPageChanged consumes it and resets it to 0.
        commentOpenTime = System.currentTimeMillis()
    }

    override fun onReadStop() {
        Logger.i(tag, "readEnd invoked. ", true)
        // Removing all callbacks and messages stops both the periodic upload and a pending device
        // upload before the exit report.
        handler.removeCallbacksAndMessages(null)
        reportExitReadTime()
    }

    override fun onPageChanged(ccid: Long, index: Int) {
        Logger.i(tag, "paraCommentPageClosed invoked.", true)
        commentCloseTime = System.currentTimeMillis()
        // Without a recorded open time the close time is still updated, and reportExitReadTime
        // compares against it.
        if (commentOpenTime == 0L) {
            return
        }
        var readTimeMs = commentCloseTime - commentOpenTime
        commentOpenTime = 0L
        // Example: open at 1,000 and close at 400,000 give 399,000, which is sent as 300,000;
        // anything under 3,000 is dropped.
        if (readTimeMs < minCommentTimeMs) {
            return
        }
        if (readTimeMs > maxCommentTimeMs) {
            readTimeMs = maxCommentTimeMs
        }
        val jsonChapter = JSONObject()
        jsonChapter.put("readTime", readTimeMs)
        jsonChapter.put("ccid", ccid)
        val map = JSONObject()
        map.put(ccid.toString(), jsonChapter)
        // This entry has no is_tail, and it is sent at once together with anything still in
        // pendingEntries.
        pendingEntries.put(map)
        val totalReadTime: Long = sumReadTime(pendingEntries)
        val miscService = ReaderModule.miscService
        miscService?.reportReadTime(bookId, totalReadTime, pendingEntries.toString())
        pendingEntries = JSONArray()
    }

    override fun onPageSwitch(oldPage: ReadPageInfo<*>, newPage: ReadPageInfo<*>) {
        if (oldPage == newPage) {
            Logger.w(tag, "onPageTurned(): oldPage == newPage .")
            return
        }

        if (!isInReadPage) {
            Logger.w(tag, "onPageTurned(): did not in the read page,abandon this calcReadTime.", true)
            return
        }
        // 起止位置均为0的页面单独处理
        if (oldPage.absStart == 0L && oldPage.absEnd == 0L) {
            if (oldPage.pageInfoEx is BuyPageInfoEx) {
                Logger.w(tag, "onPageTurned(): BuyPageInfoEx detected!", true)
                // Any time accumulated for this chapter since the last upload is dropped and the
                // tick restarts, so the upload sends a 0 entry for it along with other chapters'
                // time.
                chapterTimeInfo[oldPage.chapterId] = 0    // 重置当前章节时长
                isChapterEnd = false
                lastTickTime = System.currentTimeMillis()
                uploadReadTiming2()
            } else {
                Logger.w(tag, "onPageTurned(): abnormal page detected!oldPage:$oldPage", true)
            }
            return
        }
        // 1 页面变化，更新readTime
        calcReadTime2(oldPage.chapterId)
        // 2 记录新页面是否为章节尾页
        isChapterEnd = newPage.pageIndex.pageIndexInBuff + 1 == newPage.pageIndex.buffPageSize

        // 3 章节切换时上报旧章节时长
        if (oldPage.chapterId != newPage.chapterId) {    // 章节切换
            // is_tail for the old chapter comes from the old page itself, not from isChapterEnd.
            val isTail: Int = if (oldPage.pageIndex.pageIndexInBuff + 1 == oldPage.pageIndex.buffPageSize) 1 else 0
            val chapterReadTime = chapterTimeInfo.get(oldPage.chapterId) ?: 0
            packageChapterReadTiming(oldPage.chapterId, chapterReadTime, isTail)
            // Removing it before uploadReadTiming2 keeps that method from packaging the old
            // chapter a second time.
            chapterTimeInfo.remove(oldPage.chapterId)
            uploadReadTiming2()
            // Seeding the new chapter with 0 after the upload means the next upload includes it
            // even if no time is added.
            chapterTimeInfo[newPage.chapterId] = 0    // 重置当前章节时长
            // Restarting the timer gives the new chapter a full interval before the next periodic
            // upload.
            handler.removeMessages(MSG_UPLOAD)
            handler.sendEmptyMessageDelayed(MSG_UPLOAD, autoUploadIntervalMs)
        }
    }

    override fun onChapterStart(info: ChapterInfo?) {
        Logger.i(tag, "恢复阅读 readResume", true)
        this.resumeTime = System.currentTimeMillis()
        // 提交用户手机基本信息
        ReaderModule.miscService?.uploadDeviceInfo()
        isInReadPage = true
    }

    override fun onChapterEnd(chapter: ChapterInfo?) {
        Logger.i(tag, "readPause() invoke !!", true)
        currentChapter = chapter
        val now = System.currentTimeMillis()
        // Pauses within five seconds of onChapterStart, or without a chapter or id, skip ticking
        // and uploading, and accumulated time waits for a later upload.
        if (now - resumeTime > pageTurnIdleMs && chapter != null) {
            val currentCcid = chapter.ccid
            if (currentCcid != null) {
                calcReadTime2(currentCcid)
                // 未付费章节重置当前章节时长
                if (chapter.isNotPayed()) {
                    Logger.i(tag, "readPause():BuyPageInfoEx detected !!", true)
                    chapterTimeInfo[currentCcid] = 0
                    isChapterEnd = false
                    lastTickTime = now
                }
                // The upload runs before isInReadPage becomes false, since uploadReadTiming2 does
                // nothing once it is false.
                uploadReadTiming2()
            }
        }
        // 提交用户手机基本信息
        ReaderModule.miscService?.uploadDeviceInfo()
        isInReadPage = false
    }

    override fun handleMessage(msg: Message): Boolean {
        // The periodic upload does not tick, so time on the current page since the last tick waits
        // for the next page switch or onChapterEnd.
        if (msg.what == MSG_UPLOAD) {
            Logger.i(tag, "Exceed auto upload limit time,upload right now !", true)
            uploadReadTiming2()
            handler.sendEmptyMessageDelayed(MSG_UPLOAD, autoUploadIntervalMs)
        } else if (msg.what == MSG_UPLOAD_DEVICE) {
            Logger.i(tag, "After read 5 seconds,upload device invoke handleAll.", true)
            val map = HashMap<String, String>()
            map["readTimeReport"] = "1"
            // This upload carries readTimeReport set to "1" and, unlike MSG_UPLOAD, is not
            // rescheduled.
            ReaderModule.miscService?.uploadDeviceInfo(map)
        }
        return false
    }

}
