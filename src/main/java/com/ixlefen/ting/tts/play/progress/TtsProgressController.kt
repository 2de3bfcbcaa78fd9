/*
 * Turns TTS progress callbacks into reader feedback: sentence and progress indices are resolved
 * against the PlayingContent built in startPlaying into a book position, which drives underlining,
 * page turns, scrolling and jumps through the attached ITTSRender. startPlaying and attachRender
 * must both run before callbacks have any effect. The callbacks share playPoint, curPosition, the
 * touch timer and the highlightable flag. A recent touch suppresses after-page turns, scrolling
 * and jumps until the timer is reset or goes stale.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.contract.IPageUnderLiner.PointLocation
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.formatter.ContentBuff
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.play.OnSpeakListener
import com.ixlefen.ting.tts.render.ITTSRender

/**
 * scrollOffset is handed to moveToPosition when a sentence starts while the chapter index is 6.
 */
class TtsProgressController(private val scrollOffset: Int) : OnSpeakListener, Releasable {

    private var bookInfo: YWReadBookInfo? = null

    private var ttsRender: ITTSRender? = null

    private var contentBuffs: List<ContentBuff>? = null


    /**
     * 播放内容
     */
    @Volatile
    private var playingContent: PlayingContent? = null
    /**
     * hasTurnPage limits in-page turns to one per sentence; onSentenceStart clears it.
     */
    private val playPoint = TtsPlayPoint()

    /**
     * One shared instance updated by copyFrom, so the object from getCurPosition reflects later
     * updates.
     */
    private val curPosition = QTextPosition()

    /**
     * 触屏事件记时
     */
    private var lastActionTime: Long = -1

    /**
     * 最长触摸操作时间
     */
    private val LONGEST_TOUCH_TIME = 1000 * 1

    private var highlightable: Boolean = true

    /**
     * Example: a touch at 5000 ms checked at 6200 ms is 1200 ms old, over the 1000 ms limit, so
     * the timer returns to idle. It is only called for IN_PAGE positions, so a touch stays active
     * while playback is off the page.
     */
    private fun clearStaleTouch() {
        if (System.currentTimeMillis() - lastActionTime > LONGEST_TOUCH_TIME) {
            lastActionTime = -1
        }
    }

    private fun isTouchIdle(): Boolean = lastActionTime == -1L


    fun attachRender(ttsRender: ITTSRender) {
        this.ttsRender = ttsRender
        Logger.debug("TtsProgress", "attach Reader Booker Reader $ttsRender")
    }

    fun detachRender() {
        ttsRender = null
        Logger.debug("TtsProgress", "detachReadBookReader")
    }

    fun getCurPosition(): QTextPosition = curPosition


    /**
     * IN_PAGE turns at most once per sentence when the checker agrees. AFTER_PAGE turns on every
     * call while touch is idle, with no per-sentence guard. Other locations do nothing.
     */
    private fun turnPageIfNeeded(pageTurnChecker: IPageTurnChecker?, ttsRender: ITTSRender, playingContent: PlayingContent,
                                 offset: Int, location: PointLocation) {
        when (location) {
            PointLocation.IN_PAGE -> {
                ttsRender.getCurrentPage()?.let {
                    if (pageTurnChecker?.checkPageTurn(it, playingContent, offset.toLong()) == true) {
                        // The flag is set only when a turn actually happens, but the log line
                        // below runs whenever the checker says yes.
                        if (highlightable && !playPoint.hasTurnPage) {
                            playPoint.hasTurnPage = true
                            ttsRender.turnPage() // 翻到下一页
                        }
                        Logger.debug("turnPage", "turn page by can turn page $offset $curPosition light able =$highlightable")}
                }
            }
            PointLocation.AFTER_PAGE -> {
                if (isTouchIdle()) {
                    if (highlightable) {
                        ttsRender.turnPage() // 翻到下一页
                    }
                    Logger.debug("turnPage", "turn page by after page $offset $lastActionTime highlight-able=$highlightable")
                }
            }
            else -> {
            }
        }
    }

    /**
     * A null bookInfo or a book that is neither txt nor epub gives no checker, and onProgress then
     * resets curPosition to a blank QTextPosition.
     */
    private fun createPageTurnChecker(bookInfo: YWReadBookInfo?): IPageTurnChecker? {
        return bookInfo?.let {
            when {
                it.isOnlineBook && it.isTxtBook -> OnlineTxtPageTurnChecker()
                !it.isOnlineBook && it.isTxtBook -> LocalTxtPageTurnChecker()
                it.isEpubBook -> EpubPageTurnChecker()
                else -> null
            }
        }
    }

    private fun createPlayingContentParser(bookInfo: YWReadBookInfo): IPlayingContentParser? {
        return when {
            bookInfo.isOnlineBook && bookInfo.isTxtBook -> OnlineTxtPlayingCOntentParser()
            !bookInfo.isOnlineBook && bookInfo.isTxtBook -> LocalTxtPlayingContentParser()
            bookInfo.isEpubBook -> EpubPlayingContent()
            else -> null
        }
    }



    /**
     * 画出下划线
     */
    private fun showUnderline(startIndex: Int, endIndex: Int) {
        // Copies the fields into locals so the null checks stay valid for the whole method even if
        // another thread replaces the volatile playingContent.
        val ttsRender = this.ttsRender
        val playingContent = this.playingContent
        val bookInfo = this.bookInfo

        if (ttsRender != null && playingContent != null && bookInfo != null) {
            // endIndex is exclusive: for start 10 and end 15 the underline runs from word 10 to
            // just past word 14. An end of 0 stays 0, and a missing word draws nothing.
            val lastIndex = if (endIndex > 0) endIndex - 1 else endIndex
            playingContent.words.getOrNull(lastIndex)?.position?.apply {
                val position = QTextPosition()
                position.copyFrom(this)
                // Both absolute and chapter offsets move one character forward, so the underline
                // end lies past the last word's own position.
                position.absoluteOffset = position.absoluteOffset + 1
                position.setRelativeOffset(position.getChapterId(), position.getChapterOffset() + 1)
                val bookId = bookInfo.getBookId()
                val startPos = playingContent.words.getOrNull(startIndex)?.position ?: playingContent.startPos
                ttsRender.addUnderline(bookId, startPos, position)
            }
        }
    }


    /**
     * Restarts listening at the given position; it does nothing without bookInfo.
     */
    private fun jumpToNextChapter(position: QTextPosition, isForward: Boolean) {
        val renderBook = this.bookInfo
        renderBook?.let {
            ttsRender?.startListen(it, position, isForward)
        }
    }

    /**
     * 更新当前章节索引位置
     * @param start 句子开始索引位置
     * @param currentIndex 当前阅读到的位置，是句子开始位置开始算偏移量
     * @param end 句子结束索引位置
     */
    override fun onProgress(start: Int, currentIndex: Int, end: Int) {
        playPoint.startIndex = start
        playPoint.curIndex = currentIndex
        playPoint.endIndex = end

        val ttsRender = this.ttsRender
        val playingContent = this.playingContent
        val bookInfo = this.bookInfo

        // The checker is recreated on every progress callback from the current bookInfo.
        val pageTurnChecker = createPageTurnChecker(bookInfo)
        if (bookInfo != null && playingContent != null) {
            // curIndex is passed as the offset that locatePosition resolves against the word list.
            val curPos = pageTurnChecker?.locatePosition(playingContent, playPoint.curIndex.toLong())
            curPosition.copyFrom(curPos ?: QTextPosition())
        }

        // Reacts only when the render is showing the same book that is being played.
        if (ttsRender != null && ttsRender.getReadBookInfo() != null
                && bookInfo != null && playingContent != null && ttsRender.getReadBookInfo()?.bookId == bookInfo.bookId) {
            val location = ttsRender.locatePoint(bookInfo.bookId, curPosition)
            if (location == PointLocation.IN_PAGE) {
                clearStaleTouch()
                if (highlightable) {
                    showUnderline(start, end) // 划线起点，划线终点
                }
            }
            // When the chapter index is 6 no page turn happens here; onSentenceStart scrolls
            // instead.
            if (ttsRender.getChapterIndex() != 6) {
                turnPageIfNeeded(pageTurnChecker, ttsRender, playingContent, currentIndex,
                        location)
            }
        }
    }

    override fun onSentenceStart(start: Int, end: Int) {
        playPoint.startIndex = start
        playPoint.curIndex = 0
        playPoint.endIndex = end
        /**
         * 每句开始重置翻页标志
         */
        playPoint.hasTurnPage = false

        val ttsRender = this.ttsRender
        val playingContent = this.playingContent
        val bookInfo = this.bookInfo

        if (ttsRender != null && playingContent != null && bookInfo != null) {
            // If the sentence start has no word in the list, the whole callback does nothing
            // beyond updating playPoint.
            playingContent.words.getOrNull(start)?.position?.let { curPos ->
                val position = curPos
                val location = ttsRender.locatePoint(bookInfo.bookId, position)

                Logger.debug("TtsProgress", "onSentenceStart check page location $location  curPos $curPos.chapterId")
                Logger.debug("TtsProgress", "onSentenceStart highlightable:$highlightable")


                // Positions outside the current page clear any previous underline instead of
                // drawing one.
                if (location == PointLocation.IN_PAGE) {
                    clearStaleTouch()

                    if (highlightable) {
                        Logger.debug("TtsProgress", "start show under line")
                        showUnderline(start, end)  //画下划线
                    }
                } else
                    ttsRender.clearUnderline()

                // Scrolls so the sentence start sits at scrollOffset, but only without a recent
                // touch.
                if (isTouchIdle() && ttsRender.getChapterIndex() == 6) {
                    if(highlightable) {
                        Logger.debug("TtsProgress", " check scroll to position" )
                        val curScrollPos = playingContent.words.getOrNull(start)?.position ?: playingContent.startPos
                        ttsRender.moveToPosition(curScrollPos, scrollOffset)
                    }
                }

                if (isTouchIdle() && location != PointLocation.IN_PAGE) {
                    //跳章或者跳页
                    if(highlightable) {
                        Logger.debug("TtsProgress", "start try jump next chapter")
                        // An off-page sentence restarts listening from its start, falling back to
                        // the content end. The direction flag is true only when the chapter index
                        // is 6.
                        val jumpPos = playingContent.words.getOrNull(start)?.position ?: playingContent.endPos
                        jumpToNextChapter(jumpPos, ttsRender.getChapterIndex() == 6)
                    }
                }
            }
        }
    }

    override fun onContentStart() {
        ttsRender?.clearUnderline()
    }

    override fun onComplete(code: Int) {
        ttsRender?.clearUnderline()
        Logger.debug("TtsProgress", "play complete")
    }

    fun clearUnderline() {
        ttsRender?.clearUnderline()
    }

    override fun onBuffering() {
    }

    override fun onVoiceChange(voice: Int) {
    }

    override fun onCharDurationChange(dur: Int) {
    }

    /**
     * 开始触摸计时
     */
    fun startTouchTimer() {
        // While set, this suppresses after-page turns, scrolling and jumps until resetTouchTimer
        // runs or clearStaleTouch finds it over 1000 ms old.
        lastActionTime = System.currentTimeMillis()
    }

    /**
     * 重置触摸计时
     */
    fun resetTouchTimer() {
        lastActionTime = -1
    }

    override fun onOfflineModeError(startIndex: Int): Boolean {
        return false
    }

    override fun release() {
        // Only the render and book are dropped; playingContent and curPosition keep their values.
        ttsRender = null
        bookInfo = null
        bookInfo = null
        Logger.debug("TtsProgress", "release")

    }

    /**
     * 设置是否可高亮(划底线)
     */
    fun setHighlightable(highlightable: Boolean) {
        this.highlightable = highlightable
    }


    /**
     * The parser runs before bookInfo is replaced, and if it finds no words the previous
     * playingContent is kept.
     */
    fun startPlaying(listenBookInfo: YWReadBookInfo, startPos: QTextPosition, contentBuffs: List<ContentBuff>) {
        this.contentBuffs = contentBuffs
        this.playPoint.bookId = listenBookInfo.bookId
        createPlayingContentParser(listenBookInfo)?.apply {
            buildPlayingContent(listenBookInfo, contentBuffs)?.let {
                playingContent = it
            }
        }
        bookInfo = listenBookInfo
        this.curPosition.copyFrom(startPos)
    }


    /**
     * The next onProgress overwrites this whenever bookInfo and playingContent are set.
     */
    fun updateCurPosition(curPos: QTextPosition) {
        Logger.info("TtsProgress", "updateCurPosition pos:$curPos")
        this.curPosition.copyFrom(curPos)
    }

    companion object


}
