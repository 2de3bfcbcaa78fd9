/*
 * Base for line drawers in the reader page: it builds the shared anti-aliased text paint, keeps
 * weak references to the reader and book passed in through the context setter methods, and gives
 * subclasses cached dp sizes, the reader's horizontal margins and line-position and reading-mode
 * checks. The setters must run before the reader-based helpers are useful; until then, or once the
 * reader is collected, margins are 0 and the mode check returns false.
 */
package com.xx.reader.read.ui.line

import android.graphics.Paint
import android.os.Handler
import android.text.TextPaint
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.internal.ReadConfigAdapter
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.framework.YWBookReader
import format.txt.draw.textline.linedraw.LineTextDrawer
import java.lang.ref.WeakReference

abstract class BaseLineDrawer : LineTextDrawer(
    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = ReadSettingHolder.pendingIndex.toFloat()
    }
), IReadPageCtxSetter {
    // Held weakly so a drawer does not keep the reader or book alive; getReader returns null once
    // the reader is collected.
    private var readerRef: WeakReference<YWBookReader>? = null
    private var handler: Handler? = null
    private var bookInfoRef: WeakReference<BookInfo>? = null

    // Each dp size is converted once, on first access, and reused after that.
    private val dp4 by lazy {
        4.toDimensionInt().toFloat()
    }
    private val dp8 by lazy {
        8.toDimensionInt().toFloat()
    }
    private val dp12 by lazy {
        12.toDimensionInt().toFloat()
    }
    private val dp16 by lazy {
        16.toDimensionInt().toFloat()
    }

    private val dp20 by lazy {
        20.toDimensionInt().toFloat()
    }

    private val dp24 by lazy {
        24.toDimensionInt().toFloat()
    }

    private val dp42 by lazy {
        42.toDimensionInt().toFloat()
    }

    protected fun get16dp() = dp16

    protected fun get42dp() = dp42

    protected fun get24dp() = dp24

    protected fun get20dp() = dp20
    protected fun get8dp() = dp8

    protected fun getBookInfoRef() = bookInfoRef


    override fun setBookReader(readerRef: WeakReference<YWBookReader>?) {
        this.readerRef = readerRef
    }

    override fun setBookInfo(bookInfo: BookInfo?) {
        // A null book is ignored, so any previous book reference stays in place.
        bookInfo?.let {
            bookInfoRef = WeakReference(it)
        }
    }

    override fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    // Margins come only from a ReadConfigAdapter's layout provider; any other config, or no
    // reader, gives 0.
    protected fun getReaderMarginLeft(): Float {
        val readerConfig = getReader()?.readerConfig
        if (readerConfig is ReadConfigAdapter) {
            return readerConfig.layoutParamsProvider.getMarginLeft().toFloat()
        }
        return 0f
    }

    protected fun getReaderMarginRight(): Float {
        val readerConfig = getReader()?.readerConfig
        if (readerConfig is ReadConfigAdapter) {
            return readerConfig.layoutParamsProvider.getMarginRight().toFloat()
        }
        return 0f
    }

    protected fun getReader() = readerRef?.get()


    // Compares with the page's first line by equality; with a null page or a page without lines
    // the result is false.
    protected fun isFirstLine(curTextLine: QTextLineInfo, qTextPage: QTextPage?): Boolean {
        val lastLine = qTextPage?.lineInfos?.firstOrNull()
        return curTextLine == lastLine
    }

    protected fun isLastLine(curTextLine: QTextLineInfo, qTextPage: QTextPage?): Boolean {
        val lastLine = qTextPage?.lineInfos?.lastOrNull()
        return curTextLine == lastLine
    }

    protected fun isSpecialReadMode(): Boolean {
        val reader = getReader()
        return reader != null && (reader.readerConfig.pageCount == 6 ||
                reader.viewController.isVerticalMode)
    }
}
