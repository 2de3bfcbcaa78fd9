/*
 * Gives every IReaderContract.View method a default body, so a subclass overrides only the
 * callbacks it needs. Loading, error, message and theme calls and all page and line delivery
 * callbacks ignore their arguments. Queries answer false, null or an empty collection. Only
 * refreshView, clearInternalState and setEngineContext do work, and each passes this view to the
 * ReaderViewUtils helper of the same name.
 */
package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.framework.anno.AutoReadMode
import com.ixlefen.reader.framework.contract.IReaderContract
import com.ixlefen.reader.framework.contract.ReaderViewUtils
import com.ixlefen.reader.framework.controller.EngineContext
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.theme.YWReaderTheme
import com.ixlefen.reader.framework.view.pageflip.PageLocation
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Vector

/**
 * @des View 默认空实现
 */
open class ReaderContractViewAdapter : IReaderContract.View {
    override fun showLastPageTip() {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError(e: YWReaderException) {

    }

    override fun prependPages(
        chapterId: Long,
        pages: Vector<ReadPageInfo<QTextPage>>?,
        pos: PageLocation?
    ) {
    }

    override fun refreshView() {
        // Hands this view to ReaderViewUtils; a subclass that overrides refreshView loses that
        // delegation unless it calls super.
        ReaderViewUtils.refreshView(this)
    }

    override fun appendPages(chapterId: Long, pages: Vector<ReadPageInfo<QTextPage>>?) {
    }

    override fun showMessage(title: String?, message: String?, buttonText: String?, canCancel: Boolean) {

    }

    override fun onPositionChanged() {

    }


    override fun startAutoRead(mode: AutoReadMode?, speed: Float): Boolean {
        // Always reports false and starts nothing, whatever the mode and speed.
        return false
    }

    override fun updatePage(chapterId: Long, page: ReadPageInfo<*>?, wrapPageInfo: PageLocation?) {

    }

    override fun isPageVisible(index: PageLocation?): Boolean {
        // False for every location, including null.
        return false
    }

    override fun setActionAfterLoadFinished(action: Runnable?) {

    }

    override fun setTheme(theme: YWReaderTheme?) {
    }

    override fun getFirstCompletelyVisibleLine(): ReadLineInfo? {
        // Both visible-line queries return null, so this base never supplies a first or last line.
        return null
    }

    override fun getLastCompletelyVisibleLine(): ReadLineInfo? {
        return null
    }

    override fun clearPages() {

    }

    override fun bindPresenter(presenter: IReaderContract.Presenter) {

    }

    override fun getCurrentPage(): ReadPageInfo<*>? {
        return null
    }

    override fun onLoadFinished() {

    }

    override fun onChapterPagesLoaded(
        chapterId: Long,
        pages: Vector<ReadPageInfo<QTextPage>>?
    ) {

    }

    override fun reInit() {

    }

    override fun onLoadPagesResult(
        chapterId: Long,
        pages: List<ReadPageInfo<QTextPage>>?,
        pos: PageLocation?,
        e: YWReaderException?
    ) {
    }

    override fun clearInternalState() {
        // As with refreshView, the only work is passing this view to ReaderViewUtils, so an
        // override should call super to keep it.
        ReaderViewUtils.clearInternalState(this)
    }

    override fun onLineInserted(chapterId: Long, pages: Vector<ReadPageInfo<QTextPage>>?) {
    }

    override fun getAllBuffPage(): MutableMap<Long, MutableList<ReadPageInfo<QTextPage>>> {
        // Returns a new empty LinkedHashMap on each call, so entries a caller adds are not there
        // on the next call.
        return LinkedHashMap()
    }

    override fun getCurrentPages(forward: Boolean): MutableList<ReadPageInfo<*>> {
       // The forward flag is ignored, and each call returns a new empty ArrayList.
       return ArrayList()
    }

    override fun addPages(chapterId: Long, pages: Vector<ReadPageInfo<QTextPage>>?, pos: PageLocation?) {
    }

    override fun updateBuffPage(chapterId: Long, page: ReadPageInfo<*>?) {
    }

    override fun setEngineContext(engineContext: EngineContext?) {
        // Passes this view and the possibly null context to ReaderViewUtils; this class stores
        // nothing itself.
        ReaderViewUtils.setEngineContext(this,engineContext)
    }

    override fun onLinesRemoved(chapterId: Long, indexes: ArrayList<Int>?, pages: Vector<ReadPageInfo<QTextPage>>?) {
    }
}
