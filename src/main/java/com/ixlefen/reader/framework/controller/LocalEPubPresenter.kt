/*
 * Builds a BaseEPubPresenter whose content provider is a new LocalEpubContentProvider. The
 * provider is made from the same book, chapter manager, interceptor, listeners, cache, draw state
 * manager and engine context, with null in the online file provider slot. The presenter then
 * registers itself as that provider's pageNumberUpdater, so page-number updates reach
 * refreshPageNumbers, which asks the view to redraw.
 */
package com.ixlefen.reader.framework.controller

import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.contract.IReaderContract
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.pageinfo.number.IPageNumberUpdater
import com.ixlefen.reader.framework.provider.LocalEpubContentProvider

class LocalEPubPresenter(bookInfo: YWReadBookInfo, chapterManager: IChapterManager, view: IReaderContract.View?, interceptor: IPageFormatInterceptor?, drawStateManager: DrawStateManager, iSpecialPageExListener: ISpecialPageExListener, pageGenerationEventListener: NormalPageGenerationEventListener, richPageCache: RichPageCache, engineContext: EngineContext) : BaseEPubPresenter(bookInfo, chapterManager, null, view, interceptor, LocalEpubContentProvider(bookInfo, chapterManager, interceptor, iSpecialPageExListener, pageGenerationEventListener, richPageCache, drawStateManager, engineContext), drawStateManager, iSpecialPageExListener, pageGenerationEventListener, richPageCache, engineContext), IPageNumberUpdater {
    /**
     * Runs after the base constructor, so the provider already exists here but has no updater
     * during its own construction.
     */
    init {
        contentProvider.pageNumberUpdater = this
    }

    /**
     * Does nothing when view is null.
     */
    override fun refreshPageNumbers() {
        this.view?.refreshView()
    }
}
