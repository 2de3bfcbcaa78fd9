/*
 * Applies content changes, reloads and cache clearing, passing the work to the presenter or the
 * engine view. Insertions and removals are dropped entirely while FloatingController reports an
 * underline in edit mode, so the caller gets no signal and nothing is queued for later.
 */
package com.ixlefen.reader.framework

import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.remove.RemoveAction
import com.ixlefen.reader.framework.setting.IReaderConfig
import com.ixlefen.reader.framework.style.ReaderStyle
import com.ixlefen.reader.framework.utils.log.Logger

class ReadController(bookReader: YWBookReader) : BaseBookReaderController(bookReader) {

    private val readerStyle2: ReaderStyle = bookReader.readerStyle

    private val readerConfig2: IReaderConfig = bookReader.readerConfig

    fun insertLines(contentId: Long, specialLInes: List<QTextSpecialLineInfo>) {
        assertMainThread()
        if (bookReader.floatingController.isUnderLineShowing()) {
            return
        }
        Logger.info(TAG, "insertLines : $contentId")
        val position = presenter?.currentPosition
        presenter?.onSpecialLinesInserted(contentId, specialLInes)
    }

    fun reloadChapterContent(contentId: Long?) {
        assertMainThread()
        Logger.info(TAG, "reLoadChapterContent : $contentId")
        // A null id returns right after the log line, so onChapterLoaded is never called with
        // null.
        presenter?.onChapterLoaded(contentId ?: return)
    }

    /**
     * Unlike reload it skips the main-thread check; StyleController calls it from a handler bound
     * to the main looper.
     */
    fun reformat() {
        Logger.info(TAG, "reformat")
        engineView?.reload2()
    }

    fun reload() {
        assertMainThread()
        Logger.info(TAG, "reload")
        engineView?.reload2()
    }

    fun removeAllPageCache() {
        assertMainThread()
        Logger.info(TAG, "removeAllPageCache")
        // Clears both the view's pages and the presenter's page cache, so neither layer keeps
        // stale pages.
        engineView?.clearPages()
        presenter?.pageCache?.clear()
    }

    fun removeLines(contentId: Long, removeActions: List<RemoveAction>) {
        assertMainThread()
        if (bookReader.floatingController.isUnderLineShowing()) {
            return
        }
        presenter?.onRemoveActions(contentId, removeActions)
    }

    companion object {
        private const val TAG = "ReadController"

    }
}
