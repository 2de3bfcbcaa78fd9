/*
 * Starts playback once a book opens. It stores the book and chapter list in XxTtsPlayManager,
 * hands the list to the chapter manager, prepares the player and time reporter, then plays from
 * the requested chapter and offset. A failure only clears the book info.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.ttsplay.manager.TtsOpenBookCallback
import com.ixlefen.reader.engine.QTextPosition

class OpenBookCallback(private val startChapterId: Long?, private val qFrom: Long?) :
    TtsOpenBookCallback {
    override fun onBookOpened(bookInfo: BookInfo, chapterInfos: List<ChapterInfo>) {
        Logger.e("XxTtsPlayManager", "open book success, chapterInfos.size:${chapterInfos.size}", true)
        XxTtsPlayManager.setBookInfo(bookInfo)
        XxTtsPlayManager.setChapterList(chapterInfos)
        // Reads back the stored list rather than chapterInfos, so collection uses whatever
        // setChapterList kept.
        XxTtsPlayManager.getChapterList()?.let {
            XxTtsPlayManager.collectChapterCcidsOf(it)
        }

        XxTtsPlayManager.getChapterManagerOf().chapterInfos = XxTtsPlayManager.getChapterList()
        XxTtsPlayManager.ensureReadinessOf()
        XxTtsPlayManager.createTimeReporter()
        XxTtsPlayManager.refreshPlayState()

        val qTextPosition = QTextPosition()
        val chapterId = XxTtsPlayManager.findChapterCcidOf(startChapterId)
        // A null qFrom becomes offset 0 in the found chapter; for example, qFrom = null gives
        // setRelativeOffset(chapterId, 0).
        val qFrom = qFrom ?: 0L
        qTextPosition.setRelativeOffset(chapterId, qFrom)

        XxTtsPlayManager.getChapterManagerOf().setCurrentChapter(qTextPosition.chapterId)
        XxTtsPlayManager.readerTts?.startPlay(qTextPosition)
        XxTtsPlayManager.timeReporter?.startRecord()
    }

    override fun onFailed(code: Int, message: String) {
        Logger.e("XxTtsPlayManager", "open book failed,$message", true)
        XxTtsPlayManager.setBookInfo(null)
    }
}
