/*
 * Abstract presenter that keeps a book's reading state (saved and current position,
 * first/last-page flags, loading flags) and mediates between a view, a chapter manager and a page
 * cache. Its constructor registers it as the cache's removal listener and binds it to the view
 * when one is given. After that, each chapter the cache removes also has its paragraph-end data
 * dropped through paraEndOperator. Auto-read, refresh and reload all save the current position,
 * restart the view and, only when preload is enabled (false here unless overridden), call
 * onChapterLoaded with the visible id. Subclasses supply chapter loading, book opening, the source
 * and position updates; ChapterPreloadCallback forwards loader events to overridable hooks.
 * destroy clears the view so every view-guarded call afterwards does nothing.
 */
package com.ixlefen.reader.framework.controller;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;
import com.ixlefen.reader.engine.fileparse.ISource;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.framework.R;
import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.anno.AutoReadMode;
import com.ixlefen.reader.framework.cache.RichPageCache;
import com.ixlefen.reader.framework.cache.RichPageCacheItem;
import com.ixlefen.reader.framework.callback.IChapterLoadCallback;
import com.ixlefen.reader.framework.callback.ILineModifiedListener;
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor;
import com.ixlefen.reader.framework.callback.ISpecialPageExListener;
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener;
import com.ixlefen.reader.framework.contract.IReaderContract;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.entity.ChapterItem;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.PageInfoEx;
import com.ixlefen.reader.framework.entity.reader.PageItemBundles;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.manager.OnOpenBookListener;
import com.ixlefen.reader.framework.monitor.EngineRdmUtils;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.number.BaseTxtPageNumberCalculator;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public abstract class BasePresenter implements IReaderContract.Presenter, IParaEndSignature.SignatureRefresh,
        ILineModifiedListener, RichPageCache.OnCacheRemoveListener {
    protected boolean isPageReady;
    protected boolean isPageLoading;
    protected boolean isChapterLoading;
    protected boolean isReloading;
    private boolean firstPageInBook;
    private boolean lastPageInBook;
    /**
     * Read by isLoadingNext and written only through setPreloading.
     */
    private boolean preloadNext;
    /**
     * Returned by isLoading and written only through setTextReady, so the two always agree.
     */
    private boolean turnLocked;
    private boolean destroyed;
    /**
     * Written by setPosition and, with the current position, by auto-read, refresh and reload just
     * before the view restarts.
     */
    @Nullable
    protected QTextPosition savedPosition;

    @Nullable
    protected QTextPosition currentPosition;
    /** Position a jump is heading for, until the pages of its chapter are shown. */
    @Nullable
    protected QTextPosition mJumpingPos;
    @Nullable
    protected IOnlineFileProvider onlineFileProvider;
    @Nullable
    protected IReaderContract.View view;
    /**
     * Must be set through setParaEndOperator before the cache removes any chapter, because
     * onCacheRemove calls it without a null check.
     */
    protected IParaEndSignature.Operator paraEndOperator;
    @NonNull
    protected YWReadBookInfo bookInfo;
    protected String bookId;
    @NonNull
    protected IChapterManager chapterManager;
    protected BaseTxtPageNumberCalculator pageNumberCalculator;
    protected IPageFormatInterceptor pageFormatInterceptor;
    protected DrawStateManager drawStateManager;
    protected NormalPageGenerationEventListener normalPageListener;
    protected ISpecialPageExListener specialPageListener;
    @NonNull
    protected RichPageCache pageCache;
    @NonNull
    protected EngineContext engineContext;

    /**
     * Assigns every field, clears debug records, registers for cache removals and binds the view,
     * in that order.
     */
    public BasePresenter(@NonNull YWReadBookInfo bookInfo,
                         @NonNull IChapterManager chapterManager,
                         @Nullable IOnlineFileProvider onlineFileProvider,
                         @Nullable IReaderContract.View view,
                         IPageFormatInterceptor pageFormatInterceptor,
                         @NonNull DrawStateManager drawStateManager,
                         ISpecialPageExListener specialPageListener,
                         NormalPageGenerationEventListener normalPageListener,
                         @NonNull RichPageCache pageCache,
                         EngineContext engineContext) {
        this.bookInfo = bookInfo;
        this.engineContext = engineContext;
        bookId = bookInfo.getBookId();
        this.onlineFileProvider = onlineFileProvider;
        this.chapterManager = chapterManager;
        this.view = view;
        this.pageFormatInterceptor = pageFormatInterceptor;
        this.drawStateManager = drawStateManager;
        // Debug records are cleared each time a presenter is built, so they only hold entries from
        // the current book.
        if (YWReaderDebug.enabled) {
            YWReaderDebug.records.clear();
            YWReaderDebug.extraRecords.clear();
        }
        this.specialPageListener = specialPageListener;
        this.normalPageListener = normalPageListener;

        this.pageCache = pageCache;
        // From here on each chapter the cache drops is reported to onCacheRemove.
        this.pageCache.setOnCacheRemoveListener(this);
        if (view != null) {
            // Done last in this constructor so the fields above are already set when the view sees
            // the presenter; fields declared in subclasses are not yet assigned at this point.
            view.bindPresenter(this);
        }
    }

    /**
     * Prefers the page offset of the first completely visible line; with no such line it falls
     * back to the chapter id of the first page from getCurrentPages(true); with no view, no pages
     * or a null first page it yields 0.
     */
    private Long getFirstVisibleId() {
        if (view != null) {
            ReadLineInfo lineInfo = view.getFirstCompletelyVisibleLine();
            if (lineInfo != null) {
                return lineInfo.getPageOffset();
            } else {
                List<ReadPageInfo<?>> currentPages = view.getCurrentPages(true);
                if (currentPages != null && !currentPages.isEmpty()) {
                    ReadPageInfo page = currentPages.get(0);
                    if (page != null) {
                        return page.getChapterId();
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * 上报打开书事件
     */
    protected void reportLoadEvent(boolean isOpenFailed) {
        EngineRdmUtils.reportOpenBook(bookInfo.isTxtBook(), bookInfo.isOnlineBook(), isOpenFailed,
                bookInfo.getBookId(), bookInfo.getBookName());
    }

    /**
     * 上报打开书事件, 附带翻页类型
     *
     * @param isOpenFailed
     */
    protected void reportLoadEventWithState(boolean isOpenFailed) {
        // Stays "-1" when there is no draw state manager; otherwise it becomes the manager's
        // setting integer as text, for example 2 becomes "2".
        String settingValue = "-1";
        if (drawStateManager != null) {
            settingValue = String.valueOf(drawStateManager.getSettingInt());
        }
        EngineRdmUtils.reportOpenBookWithFlipMode(bookInfo.isTxtBook(), bookInfo.isOnlineBook(), isOpenFailed,
                bookInfo.getBookId(), bookInfo.getBookName(), settingValue);
    }

    @Override
    public void setLastPageInBook(boolean lastPage) {
        Logger.info("BasePresenter", "setLastPageInBook:" + lastPage);
        lastPageInBook = lastPage;
    }


    public void setReloading(boolean reloading) {
        this.isReloading = reloading;
    }


    public void setParaEndOperator(IParaEndSignature.Operator paraEndOperator) {
        this.paraEndOperator = paraEndOperator;
    }

    /**
     * At the last page it only shows a toast and the view's last-page tip and returns, leaving
     * saved position and reloading flag untouched.
     */
    public void autoReadNextPage(Context context, AutoReadMode mode, float flipSpeed) {
        if (isLastPageInBook()) {
            Toast.makeText(context, R.string.islastpage, Toast.LENGTH_SHORT).show();
            if (view != null) {
                view.showLastPageTip();
            }
            return;
        }
        // The position is captured before the view restarts, so it still reflects the page shown
        // before auto-read began.
        savedPosition = getCurrentPosition();
        long currentVisibleChapId = getFirstVisibleId();
        // Auto-read marks the presenter as reloading, whereas refreshPage clears the same flag.
        setReloading(true);
        if (view != null) {
            // The after-load action is set only when the view reports that auto-read started;
            // otherwise onLoadFinished runs at once.
            if (view.startAutoRead(mode, flipSpeed)) {
                if (isPreloadEnabled()) {
                    onChapterLoaded(currentVisibleChapId);
                }
                view.setActionAfterLoadFinished(new Runnable() {
                    @Override
                    public void run() {
                        // The view is checked again inside the Runnable because destroy may have
                        // cleared it before the action runs.
                        if (view != null) {
                            view.onLoadFinished();
                        }
                    }
                });
            } else {
                view.onLoadFinished();
            }
        }
    }

    /**
     * 设置主题
     * @param readerTheme
     */
    public void applyTheme(YWReaderTheme readerTheme) {
        if (view != null) {
            view.setTheme(readerTheme);
        }
    }

    @Override
    public boolean isLoading() {
        return turnLocked;
    }

    @Override
    public void refreshPage() {
        // Stays false with no view, so nothing is preloaded in that case.
        boolean isLoading = false;
        setReloading(false);
        if (view != null) {
            // The last-page tip is shown on every refresh, whether or not this is the last page.
            view.showLastPageTip();
        }
        savedPosition = getCurrentPosition();
        long currentVisibleChapId = getFirstVisibleId();

        if (view != null) {
            // Restarts the view with mode NONE and speed 0, then drops any pending after-load
            // action by passing null.
            isLoading = view.startAutoRead(AutoReadMode.NONE, 0f);
            view.setActionAfterLoadFinished(null);
        }
        if (isLoading) {
            if (isPreloadEnabled()) {
                onChapterLoaded(currentVisibleChapId);
            }
        }

    }

    /**
     * 设置第一页
     * @param firstPage
     */
    @Override
    public void setFirstPageInBook(boolean firstPage) {
        Logger.info("BasePresenter", "setFirstPageInBook:" + firstPage);
        firstPageInBook = firstPage;
    }

    @Override
    public void onChapterLoaded(long cid) {
        isChapterLoading = false;
    }


    /**
     * 清除缓存
     */
    public void clearCache() {
        pageCache.clear();
    }

    /**
     * 销毁
     */
    public void destroy() {
        destroyed = true;
        view = null;
        pageCache.release();
    }

    @Override
    public final void setPosition(QTextPosition position) {
        savedPosition = position;
        if (view != null) {
            view.onPositionChanged();
        }
        onPositionUpdated(position);
    }

    protected abstract void onPositionUpdated(@NonNull QTextPosition position);

    protected void setPreloading(boolean isPreloading) {
        this.preloadNext = isPreloading;
    }

    /**
     * 获取页面的高度
     *
     * @param pageInfoEx
     * @param realPageHeight
     * @return
     */
    protected int getContentHeight(PageInfoEx pageInfoEx, int realPageHeight) {
        int pageHeight = realPageHeight;
        if (pageInfoEx.getContentHeight() >= 0) {
            pageHeight = pageInfoEx.getContentHeight();
        }
        return pageHeight;
    }

    /**
     * 判断是否是第一页
     */
    @Override
    public boolean isFirstPageInBook() {
        return firstPageInBook;
    }

    @NonNull
    public List<ChapterItem> getChapterItems() {
        return new ArrayList<>();
    }

    @Override
    public boolean isLastPageInBook() {
        return lastPageInBook;
    }

    @NonNull
    public RichPageCache getPageCache() {
        return pageCache;
    }


    /**
     * When cid has a previous chapter, loads that previous chapter through loadChapter and returns
     * true whatever loadChapter returns; otherwise returns false without loading.
     */
    public boolean preloadChapter(long cid) {
        if (hasChapterItem(cid)) {
            long cidNext = chapterManager.getPreviousChapterId(cid);
            loadChapter(cidNext);
            return true;
        }
        return false;
    }

    /**
     * 预加载指定章节下一章节内容
     * @param cidNext
     * @return
     */
    public boolean preloadChapterAt(long cidNext) {
        // When the given chapter has a next chapter, loads that next chapter's pages with isNext
        // set to true; the result of loadPageAt is ignored.
        if (hasNextChapter(cidNext)) {
            long cidPre = chapterManager.getNextChapterId(cidNext);
            loadPageAt(cidPre, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoadingNext() {
        return preloadNext;
    }

    /**
     * 判断当前章节是否有上一章节
     */
    public boolean hasChapterItem(long currentCId) {
        long previousCId = chapterManager.getPreviousChapterId(currentCId);
        return previousCId != IChapterManager.NO_CHAPTER_ID;
    }

    /**
     * 判断当前章节是否有下一章节
     */
    public boolean hasNextChapter(long currentCId) {
        long nextCId = chapterManager.getNextChapterId(currentCId);
        return nextCId != IChapterManager.NO_CHAPTER_ID;
    }

    @Override
    public void onCacheRemove(long cid) {
        Logger.info("BasePresenter", "onRemoveCache bid=" + bookId + " cid=" + cid);
        paraEndOperator.removeChapter(bookId, cid);
    }

    /**
     * 所有页面中是否都没有类型为3或4的页
     * @return
     */
    protected boolean isAllPagesValid(Vector<ReadPageInfo> pages) {
        // A null or empty list counts as valid; one page of kind 3 or 4 is enough to return false.
        if (pages != null && pages.size() > 0) {
            for (ReadPageInfo pageInfo : pages) {
                if (pageInfo.getPageInfoExKind() == 4
                        || pageInfo.getPageInfoExKind() == 3) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void setTextReady(boolean loadingReady) {
        this.turnLocked = loadingReady;
    }

    @Override
    public void reload() {
        savedPosition = getCurrentPosition();
        // Uses getCurrentPageId rather than the first visible id used by auto-read and refresh.
        long currentVisibleChapId = getCurrentPageId();
        if (view != null) {
            view.reInit();
        }
        if (isPreloadEnabled()) {
            onChapterLoaded(currentVisibleChapId);
        }
    }

    @Override
    @Nullable
    public List<ReadPageInfo> getChapterPages(long chapterId) {
        // Returns null when the chapter is not in the cache, and otherwise the cache item's own
        // page list.
        RichPageCacheItem cacheItem = pageCache.get(chapterId);
        if (cacheItem != null) {
            return cacheItem.getPages();
        }
        return null;
    }

    /**
     * 是否开启前后一章自动加载
     *
     * @return
     */
    public boolean isPreloadEnabled() {
        // Gates the onChapterLoaded calls in auto-read, refresh and reload; those calls are
        // skipped unless a subclass returns true.
        return false;
    }

    /**
     * 加载指定章节
     */
    abstract protected boolean loadChapter(long chapterId);

    /**
     * 加载指定章节的页面
     */
    abstract protected boolean loadPageAt(long chapterId, boolean isNext);

    /**
     * This hook and the two after it do nothing by default and are reached through
     * ChapterPreloadCallback.
     */
    protected void onChapterLoadStart2(long chapterId) {
    }

    protected void onChapterLoadError(long chapterId, int errorCode, @NotNull
                                      String msg, @Nullable List<?> pages) {
    }

    protected void onChapterLoadSuccess(long chapterId, @Nullable Vector<ReadPageInfo<?>> pages) {
    }

    public abstract void openBook(@Nullable OnOpenBookListener listener, @NonNull QTextPosition initPosition);

    @Nullable
    public abstract ISource getSource();

    @Nullable
    public PageItemBundles getPageBundles(long chapterId, List<ReadPageInfo> newPages, List<ReadPageInfo> currPages) {
        // No bundles are built by default; subclasses may override.
        return null;
    }

    public void onRemoveActions(long chapterId, List<RemoveAction> removeActionList) {

    }


    @Override
    public void onSpecialLinesInserted(long targetChapterId, List<QTextSpecialLineInfo> infoList) {

    }

    /**
     * Non-static inner class, so each callback calls the hooks of the presenter that created it;
     * each callback method forwards its arguments unchanged to one hook.
     */
    public class ChapterPreloadCallback implements IChapterLoadCallback {

        @Override
        public void onChapterLoadFailed(long chapterId, int errorCode, @NonNull String msg, @Nullable List<?> pages) {
            onChapterLoadError(chapterId, errorCode, msg, pages);
        }

        @Override
        public void onPagesLoaded(long chapterId, @Nullable Vector<ReadPageInfo<?>> pages) {
            onChapterLoadSuccess(chapterId, pages);
        }

        @Override
        public void onChapterLoadStart(long chapterId) {
            onChapterLoadStart2(chapterId);
        }
    }
}
