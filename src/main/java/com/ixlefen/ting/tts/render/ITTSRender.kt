/*
 * Contract through which read-aloud code drives a book reader view: it moves to text positions,
 * underlines the spoken range, reports page and book state, starts listening from a position and
 * turns pages. TTSRender is one implementation and ITTSRenderFactory builds it.
 */
package com.ixlefen.ting.tts.render

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.contract.IPageUnderLiner
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

interface ITTSRender {
    fun moveToPosition(qTextPosition: QTextPosition, i: Int)
    fun clearUnderline()
    /**
     * Underlines the text of the given book from startPoint to visibleEndPoint.
     */
    fun addUnderline(bookId: String, startPoint: QTextPosition, visibleEndPoint: QTextPosition)
    fun getChapterIndex(): Int
    fun locatePoint(
        bookId: String?,
        startPoint: QTextPosition?
    ): IPageUnderLiner.PointLocation

    fun getReadBookInfo(): YWReadBookInfo?
    fun isPageEnd(): Boolean
    fun getCurrentPage(): ReadPageInfo<*>?
    fun startListen(listenBookInfo: YWReadBookInfo, startPos: QTextPosition, autoPlay: Boolean)


    /** Turns the reader to its next page (the read-aloud has reached the page's end). */
    fun turnPage()
}
