package com.ixlefen.ting.tts.render

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.contract.IPageUnderLiner
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.ting.tts.play.progress.ChapterJumper

/**
 * Forwards every call to the wrapped reader's controllers and settings; besides the chapter jumper
 * it keeps no state of its own.
 */
class TTSRender(renderBookReader: YWBookReader) : ITTSRender {
    private val bookReader: YWBookReader = renderBookReader

    private var chapterJumper: ChapterJumper = ChapterJumper()

    override fun moveToPosition(qTextPosition: QTextPosition, i: Int) {
        bookReader.viewController.moveToPosition(qTextPosition, i)
    }

    override fun clearUnderline() {
        bookReader.floatingController.clearUnderlines()
    }

    override fun addUnderline(
        bookId: String,
        startPoint: QTextPosition,
        endPoint: QTextPosition
    ) {
        bookReader.floatingController.addUnderline(bookId, startPoint, endPoint)
    }

    override fun getChapterIndex(): Int {
        return bookReader.readerSetting.getEffectiveFlipMode()
    }

    override fun locatePoint(
        bookId: String?,
        startPoint: QTextPosition?
    ): IPageUnderLiner.PointLocation {
        return bookReader.floatingController.getPointLocation(bookId, startPoint)
    }

    override fun getReadBookInfo(): YWReadBookInfo? {
        return bookReader.bookInfo
    }

    override fun isPageEnd(): Boolean {
        return bookReader.viewController.isPageEnd()
    }

    override fun getCurrentPage(): ReadPageInfo<*>? {
        return bookReader.viewController.getCurrentPage()
    }

    override fun startListen(
        listenBookInfo: YWReadBookInfo,
        startPos: QTextPosition,
        autoPlay: Boolean
    ) {
        // Does nothing when the reader has no open book, because the jump needs both the open book
        // and the book to listen to.
        getReadBookInfo()?.let {
            chapterJumper.jumpToPosition(it, listenBookInfo, bookReader, startPos, autoPlay)
        }
    }


    override fun turnPage() {
        bookReader.viewController.nextPage()
    }
}
