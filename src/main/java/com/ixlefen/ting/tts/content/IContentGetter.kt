/*
 * Base class for text providers. It holds the reader used to load and move through content, the
 * callback that receives loaded text, and abstract navigation methods for chapters and positions.
 * It also serves as a page format interceptor with fixed defaults: pages are laid out but not
 * cached, and intercepting pages or releasing a chapter does nothing. ywBookReader must be
 * assigned before any method that uses it.
 */
package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.callback.ILineInserter
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.ting.tts.Releasable

/**
 * 文本提供者接口，定义获取文本必要的接口
 */
abstract class IContentGetter : Releasable, IPageFormatInterceptor {

    //所在的阅读器对象，用于切Buff的
    lateinit var ywBookReader: YWBookReader

    //加载文本回调
    var callback: ContentGetterCallback? = null

    abstract fun getCurrentChapterId(): Long

    abstract fun hasNextBuff2(): Boolean
    abstract fun hasPreviousBuff(): Boolean

    //下一段文本的位置
    abstract fun getNextBuffPosition(): QTextPosition?
    abstract fun getPrevBuffPosition(): QTextPosition?
    abstract fun openBook(pos: QTextPosition)
    abstract fun switchBuff(pos: QTextPosition)

    override fun onRelease(chapterId: String?) {
    }


    override fun needCachePages(): Boolean {
        return false
    }

    override fun needLayoutPages(): Boolean {
        return true
    }
    override fun interceptPages(
        contentPages: List<QTextPage>?,
        lines: String?,
        chapterId: Long,
        lineInserter: ILineInserter?
    ) {
    }
}
