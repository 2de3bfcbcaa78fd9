/*
 * Base for reader content providers: it tracks whether a book is open, holds the optional hooks
 * that subclasses use (signature operator, format interceptor, line listener, source), and binds
 * paragraph-end signatures to laid-out pages. openBook hands the real opening to doOpenBook and
 * keeps its result as the open flag. As an IParaEndSignature.SignatureRefresh, refresh re-runs
 * signature binding over every page cached in mRichPageCache for a chapter. Here isChapterCached
 * returns false and loadChapterContent does nothing, so subclasses supply both.
 */
package com.ixlefen.reader.framework.provider

import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.fileparse.ISource
import com.ixlefen.reader.engine.log.ReadLog
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.ILineModifiedListener
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.controller.EngineContext
import com.ixlefen.reader.framework.controller.para.IParaEndSignature
import com.ixlefen.reader.framework.entity.ParaEndSignature
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.utils.log.Logger

/**
 * 阅读器引擎对应的基类. 抽象了访问底层文件的能力.
 */
abstract class BaseContentProvider(
    protected val mRichPageCache: RichPageCache,
    protected val normalPageGenerationEventListener: NormalPageGenerationEventListener,
    private val drawStateManager: DrawStateManager,
    protected val engineContext: EngineContext
) : IParaEndSignature.SignatureRefresh {

    var chapterLoadCallback: IChapterLoadCallback? = null
        private set
    var signatureOperator: IParaEndSignature.Operator? = null

    var pageFormatInterceptor: IPageFormatInterceptor? = null
    var lineModifiedListener: ILineModifiedListener? = null

    var source: ISource? = null

    private var opened = false

    val isBookOpened: Boolean
        get() = opened

    /**
     * 通过调用 [IParaEndSignature.Operator] 来给新构建的 [ReadPageInfo] 绑定段落结尾标记
     *
     * @param pageList 本章全部页面信息 list
     * @param pageInfo 新构建的页信息
     */
    fun bindPageSignature(
        pageList: List<ReadPageInfo<QTextPage>>?,
        pageInfo: ReadPageInfo<QTextPage>,
        forceUpdate: Boolean
    ) {
        // The operator picks the signatures for pageInfo using the whole chapter list; with no
        // operator, or a null result, the page is left unchanged.
        val signatures: MutableList<ParaEndSignature>? = signatureOperator?.bindSignatures(pageList, pageInfo, forceUpdate)
        signatures?.let {
            pageInfo.isLastPage = true
            pageInfo.paraEndSignatures = signatures
        }
        ReadLog.logError(SIG_TAG, "after BindPageSignature $pageInfo")
    }

    fun refreshParaEndSignature(
        bookId: String?,
        chapterId: Long
    ) {
        // Asks the operator to load signature data for the chapter; with no operator set this does
        // nothing.
        signatureOperator?.loadChapter(bookId, chapterId)
    }

    override fun refresh(bookId: String, chapterId: Long, forceUpdate: Boolean) {
        // Only chapters already in the cache are touched; an uncached chapter, or one whose pages
        // are null, is skipped. Each page is bound against the full chapter list, so the operator
        // can see the neighbouring pages.
        val item = mRichPageCache[chapterId]
        item?.let {
            val totalPages = it.pages
            totalPages?.let { totalPageInfos ->
                for (info in totalPageInfos) {
                    bindPageSignature(totalPageInfos, info, forceUpdate)
                }
            }
        }
    }

    /**
     * 章节是否已经向底层请求并且缓存在内存(disk)中了
     */
    open fun isChapterCached(chapterId: Long): Boolean {
        // Because this reports nothing as cached, loadChapterAsync in the EPUB provider queues a
        // real load for every chapter unless a subclass overrides this.
        return false
    }

    /**
     * 章节加载
     * @param chapterId 加载的章节ID
     * @param progressive 是否给予章节通知
     * @param chapterLoadCallback 异步加载回调
     * @param pageLoadContext 页面渲染相关上下文
     */
    open fun loadChapterContent(
        chapterId: Long,
        progressive: Boolean,
        chapterLoadCallback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        return
    }

    open fun doOpenBook(
    ): Boolean {
        return true
    }

    fun openBook(): Boolean {
        // Reopening only logs a warning and is not blocked. The open flag is then overwritten with
        // the new result, so a failed reopen marks the book as closed.
        if (opened) {
            Logger.warn(
                "BaseContentProvider",
                "calling openBook when BookReader already opened is really dangerous!!!"
            )
        }
        opened = doOpenBook()
        return opened
    }

    companion object {
        private const val SIG_TAG = "Signature"
    }
}
