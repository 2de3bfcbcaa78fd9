/*
 * Routes underline and selection requests to the attached engine view, doing nothing or returning
 * a fallback while none is attached. Most methods first assert the main thread.
 */
package com.ixlefen.reader.framework

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.contract.IPageUnderLiner
import com.ixlefen.reader.framework.utils.log.Logger

class FloatingController(bookReader: YWBookReader) : BaseBookReaderController(bookReader), IPageUnderLiner {
    private val tag = "FloatingController"

    override fun clearUnderlines() {
        assertMainThread()
        engineView?.clearUnderlines()
    }

    override fun addUnderline(
        bookId: String,
        startPoint: QTextPosition,
        endPoint: QTextPosition
    ) {
        assertMainThread()
        Logger.debug(tag, "showUnderLine:$startPoint $endPoint")
        engineView?.addUnderline(bookId, startPoint, endPoint)
    }

    /**
     * ReadController consults this to skip line insertion and removal; false while no view is
     * attached.
     */
    fun isUnderLineShowing(): Boolean {
        assertMainThread()
        return engineView?.isSelectionInEditMode() ?: false
    }

    fun clearUnderLine() {
        assertMainThread()
        // Resets the paragraph tip in settings, then redraws the flip pages so the change shows.
        readerSetting.resetShowParaTip()
        engineView?.refreshFlipViewPages()
    }

    fun getPointLocation(
        chapterId: String?, position: QTextPosition?
    ): IPageUnderLiner.PointLocation {
        // Unlike its neighbours this does not assert the main thread; ERROR_POS is returned when
        // no view exists.
        return engineView?.locateTextPoint(chapterId, position)
            ?: IPageUnderLiner.PointLocation.ERROR_POS
    }

    fun resetSelection() {
        assertMainThread()
        engineView?.scheduleReloadMessage()
    }

    fun setUnderLineChapter(chapterId: Long?) {
        assertMainThread()
        engineView?.saveParaEndSignatures(chapterId)
    }
}
