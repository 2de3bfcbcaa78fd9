/*
 * Declares the reader's MVP contract: an empty Model, a Presenter that holds position,
 * first/last-page flags, loading state and chapter/page queries, and a View that takes pages,
 * theme, messages and the engine context and reports its visible pages and lines. The presenter is
 * tied to the view through bindPresenter, which BasePresenter calls from its constructor.
 */
package com.ixlefen.reader.framework.contract;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.framework.anno.AutoReadMode;
import com.ixlefen.reader.framework.callback.ILineModifiedListener;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.buff.BuffState;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.exception.YWReaderException;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.view.pageflip.PageLocation;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public interface IReaderContract {

    /**
     * Marker with no members; nothing in this contract calls into it.
     */
    interface Model {

    }

    interface Presenter {
        /**
         * The page on screen changed: the presenter refreshes its first/last-page flags.
         */
        default void notifyPageChanged() {
        }

        /**
         * Whether the pages next to the given buffer/chapter are laid out (flipping may go on
         * while loading).
         */
        default boolean hasChapter(long chapterId) {
            // Unless an implementation overrides this, every chapter id is answered with false.
            return false;
        }

        /**
         * BasePresenter answers this from the flag written by setTextReady, not from its page- or
         * chapter-loading fields.
         */
        boolean isLoading();

        /**
         * 刷新页面
         */
        void refreshPage();

        /**
         * 设置最后一页
         */
        void setLastPageInBook(boolean lastPageInBook);

        /**
         * 设置第一页
         */
        void setFirstPageInBook(boolean firstPageInBook);

        /**
         * In BasePresenter this saves the current position, re-initialises the view and, only when
         * preload is enabled, passes the current page id to onChapterLoaded.
         */
        void reload();

        /**
         * 章节加载成功
         */
        void onChapterLoaded(long chapterId);

        void setFontSize(float newSize);

        /**
         * 设置位置
         */
        void setPosition(@Nullable QTextPosition position);

        /**
         * 获取当前位置
         */
        @Nullable
        QTextPosition getCurrentPosition();

        /**
         * BasePresenter returns the flag written by setPreloading.
         */
        boolean isLoadingNext();

        boolean isChapterLoading();

        /**
         * 是否缓存了指定章节
         */
        boolean isChapterCached(long chapterId);

        /**
         * 是否是书的第一页
         */
        boolean isFirstPageInBook();

        /**
         * 是否是书的最后一页
         */
        boolean isLastPageInBook();

        /**
         * 获取章节的所有页面
         */
        @Nullable
        List<ReadPageInfo> getChapterPages(long chapterId);

        /**
         * 比较两个位置
         */
        int comparePosition(long pageId1, long pageId2);

        long getChapterOffset(long chapterId);

        /**
         * 获取此页的下一页的状态
         *
         * @param page 当前页
         */
        @Nullable
        BuffState getNextBuffState(@Nullable ReadPageInfo page);

        /**
         * 获取此页的上一页的状态
         *
         * @param page 当前页
         */
        @Nullable
        BuffState getPreviousBuffState(@Nullable ReadPageInfo page);

        long getNextChapterId(long chapterId);

        long getCurrentPageId();

        @Nullable
        String getChapterId2();

        void onSpecialLinesInserted(long chapterId, List<QTextSpecialLineInfo> specialLineInfos);
    }

    /**
     * Because it also extends the engine-context setter, setEngineContext is declared twice with
     * the same signature, and one implementation satisfies both.
     */
    interface View extends ILineModifiedListener, EngineContext.Setter {

        /**
         * 设置主题
         */
        void setTheme(YWReaderTheme readerTheme);

        boolean isPageVisible(PageLocation pageLocation);

        /**
         * Of the three page-insert calls, prependPages and addPages take a nullable target
         * location and appendPages does not; all take the chapter id with a Vector of pages.
         */
        void prependPages(long chapterId, Vector<ReadPageInfo> pages, @Nullable PageLocation pageLocation);

        void appendPages(long chapterId, Vector<ReadPageInfo> pages);

        void addPages(long chapterId, Vector<ReadPageInfo> pages, @Nullable PageLocation pageLocation);

        /**
         * 更新一个页
         *
         * @param page 新Page
         * @param pageLocation 新页的页面位置
         **/
        void updatePage(long chapterId, ReadPageInfo page, @Nullable PageLocation pageLocation);

        /**
         * 更新缓存
         */
        void updateBuffPage(long chapterId, ReadPageInfo page);

        void onPositionChanged();

        /**
         * 绑定Presenter
         */
        void bindPresenter(@NotNull Presenter presenter);

        /**
         * 显示错误
         */
        void showError(@NotNull YWReaderException exception);

        @Nullable
        ReadPageInfo getCurrentPage();

        /**
         * 设置EngineContext
         */
        void setEngineContext(EngineContext engineContext);

        void showMessage(String title, String message, String icon, boolean isDismiss);

        void showLastPageTip();

        void showLoading();

        void hideLoading();

        /**
         * Delivers one chapter's load outcome as its pages, an optional target location and an
         * error object in a single call.
         */
        void onLoadPagesResult(long chapterId, List<ReadPageInfo> pages, @Nullable PageLocation pageLocation, YWReaderException error);

        void onLoadFinished();

        void refreshView();

        /**
         * BasePresenter passes a Runnable that calls onLoadFinished after a successful auto-read
         * start, and passes null from refreshPage to drop any pending action.
         */
        void setActionAfterLoadFinished(Runnable runnable);

        Map<Long, List<ReadPageInfo>> getAllBuffPage();

        /**
         * BasePresenter calls this with true when no line is completely visible and takes the
         * chapter id of the first page returned.
         */
        List<ReadPageInfo<?>> getCurrentPages(boolean isPrepare);

        /**
         * BasePresenter uses this line's page offset as the first visible id; a null return sends
         * it to getCurrentPages instead.
         */
        ReadLineInfo getFirstCompletelyVisibleLine();

        ReadLineInfo getLastCompletelyVisibleLine();

        /**
         * 开始自动阅读
         */
        boolean startAutoRead(AutoReadMode mode, float speed);

        void clearPages();

        /**
         * 重新初始化
         */
        void reInit();

        void onChapterPagesLoaded(long chapterId, Vector<ReadPageInfo> pages);

        /**
         * RestrictTo limits this to library callers; ReaderViewUtils declares a static entry point
         * with the same name.
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        void clearInternalState();
    }
}
