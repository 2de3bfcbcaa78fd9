/*
 * Forwards navigation and progress queries to the presenter, logging each call. Every method
 * returns false or does nothing while no presenter is attached.
 */
package com.ixlefen.reader.framework

import androidx.annotation.FloatRange
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.utils.log.Logger

class ProgressController(bookReader: YWBookReader) : BaseBookReaderController(bookReader) {
    val currentPosition: QTextPosition?
        get() = presenter?.currentPosition

    /**
     * 下一章
     */
    fun goNextChapter(): Boolean {
        Logger.info(TAG, "goNextChapter")
        // A missing current page id is passed as 0L; false is returned without a presenter.
        return presenter?.preloadChapter(presenter?.currentPageId ?: 0L) ?: false
    }

    /**
     * 上一章
     */
    fun goPreChapter(): Boolean {
        Logger.info(TAG, "goPreChapter")
        return presenter?.preloadChapterAt(presenter?.currentPageId ?: 0L) ?: false
    }

    /**
     * The scale is passed on unchanged to setFontSize; the 0 to 1 range is only declared by the
     * annotation, not checked here.
     */
    fun goToPercent(@FloatRange(from = 0.0, to = 1.0) scale: Float) {
        Logger.info(TAG, "goToPercent : $scale")
        presenter?.setFontSize(scale)
    }

    fun goToPosition(position: QTextPosition?) {
        Logger.info(TAG, "goToPosition : $position")
        // Null is forwarded as is to setPosition.
        presenter?.setPosition(position)
    }

    /**
     * 是否存在下一章
     */
    fun hasNextChapter(): Boolean {
        Logger.info(TAG, "hasNextChapter")
        // Same 0L fallback for the page id as the chapter moves above.
        return presenter?.hasChapterItem(presenter?.currentPageId ?: 0L) ?: false
    }

    fun hasPrevChapter(): Boolean {
        Logger.info(TAG, "hasPrevChapter")
        return presenter?.hasNextChapter(presenter?.currentPageId ?: 0L) ?: false
    }

    fun isLastPageInBook(): Boolean {
        Logger.info(TAG, "isLastPageInBook")
        return presenter?.isLastPageInBook() ?: false
    }

    companion object {
        private const val TAG = "ProgressController"
    }
}
