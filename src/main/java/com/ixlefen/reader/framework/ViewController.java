package com.ixlefen.reader.framework;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.anno.AutoReadMode;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.view.BaseEngineView;
import com.ixlefen.reader.framework.view.OnScrollListener;
import com.ixlefen.reader.framework.view.OnSizeChangedListener;
import com.ixlefen.reader.framework.view.SuperEngineView;
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory;
import com.ixlefen.reader.framework.view.pageflip.AutoReadListener;
import com.ixlefen.reader.framework.view.pageflip.BaseFlipView;
import com.ixlefen.reader.framework.view.pageflip.OnFlipViewChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reader's view side: the pages on screen, page turning, auto reading and the listeners of the
 * engine view. Every call is a no-op (or answers empty) until the engine view is attached.
 */
public class ViewController extends BaseBookReaderController {

    public ViewController(@NonNull YWBookReader bookReader) {
        super(bookReader);
    }

    @Nullable
    private BaseFlipView flipView() {
        SuperEngineView view = getEngineView();
        return view == null ? null : view.getFlipView();
    }

    // ---- pages ----

    @Nullable
    public ReadPageInfo getCurrentPage() {
        SuperEngineView view = getEngineView();
        return view == null ? null : view.getCurrentPage();
    }

    @Nullable
    public ReadPageInfo getCurrentPageInfo() {
        return getCurrentPage();
    }

    @Nullable
    public ReadPageInfo getNextPage() {
        SuperEngineView view = getEngineView();
        return view == null ? null : view.getNextPage();
    }

    /** The pages on screen (in scroll mode several, else one). */
    @NonNull
    public List<ReadPageInfo<?>> getVisiblePages() {
        SuperEngineView view = getEngineView();
        return view == null ? new ArrayList<>() : view.getVisiblePages();
    }

    @NonNull
    public List<ReadPageInfo<?>> getCurrentPages() {
        return getVisiblePages();
    }

    @NonNull
    public List<ReadPageInfo<?>> getCurrentPageList() {
        return getVisiblePages();
    }

    @NonNull
    public List<ReadPageInfo<?>> currentPageInfos() {
        return getVisiblePages();
    }

    /** Every page laid out so far, in reading order. */
    @NonNull
    public List<ReadPageInfo> getPageList() {
        SuperEngineView view = getEngineView();
        return view == null ? new ArrayList<>() : view.getPageBuff();
    }

    @NonNull
    public List<ReadPageInfo> getPages() {
        return getPageList();
    }

    @NonNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<ReadPageInfo<?>> getPageInfos() {
        return (List) getPageList();
    }

    @NonNull
    public List<ReadPageInfo> getPageInfoList() {
        return getPageList();
    }

    /** The laid-out pages of one chapter; null when it isn't laid out. */
    @Nullable
    public List<ReadPageInfo> getChapterPages(long chapterId) {
        SuperEngineView view = getEngineView();
        if (view == null) {
            return null;
        }
        Map<Long, List<ReadPageInfo>> all = view.getAllBuffPage();
        return all == null ? null : all.get(chapterId);
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<ReadPageInfo<?>> getPageInfoList(long chapterId) {
        return (List) getChapterPages(chapterId);
    }

    /** True when the current page is the book's cover: the first laid-out page of the first chapter. */
    public boolean isCurrentPageCover() {
        ReadPageInfo current = getCurrentPage();
        if (current == null) {
            return false;
        }
        List<ReadPageInfo> pages = getChapterPages(current.getChapterId());
        return pages != null && !pages.isEmpty() && pages.get(0) == current
                && getBookReader().getChapterManager().getPreviousChapterId(current.getChapterId()) == IChapterManager.NO_CHAPTER_ID;
    }

    /** True when the current page is the last laid-out page of its chapter. */
    public boolean isPageEnd() {
        ReadPageInfo current = getCurrentPage();
        if (current == null) {
            return false;
        }
        List<ReadPageInfo> pages = getChapterPages(current.getChapterId());
        return pages == null || pages.isEmpty() || pages.get(pages.size() - 1) == current;
    }

    /** Height of the page area (px). */
    public int getPageHeight() {
        SuperEngineView view = getEngineView();
        return view == null ? 0 : view.getContainerHeight();
    }

    public boolean isVerticalMode() {
        SuperEngineView view = getEngineView();
        return view != null && view.isScrollMode();
    }

    // ---- lines ----

    @Nullable
    public ReadLineInfo firstCompletelyVisibleLine() {
        SuperEngineView view = getEngineView();
        return view == null ? null : view.getFirstCompletelyVisibleLine();
    }

    @Nullable
    public ReadLineInfo getFirstLineInfo() {
        return firstCompletelyVisibleLine();
    }

    @Nullable
    public ReadLineInfo getLastLineInfo() {
        SuperEngineView view = getEngineView();
        return view == null ? null : view.getLastCompletelyVisibleLine();
    }

    /** First line read on screen. */
    @Nullable
    public ReadLineInfo getStartLine() {
        return firstCompletelyVisibleLine();
    }

    /** Last line read on screen. */
    @Nullable
    public ReadLineInfo getCurrentLine() {
        return getLastLineInfo();
    }

    @Nullable
    public ReadLineInfo getCurrentLineInfo() {
        return getLastLineInfo();
    }

    @Nullable
    public ReadLineInfo getPageStartLine() {
        return firstCompletelyVisibleLine();
    }

    @Nullable
    public ReadLineInfo getPageEndLine() {
        return getLastLineInfo();
    }

    // ---- turning and moving ----

    public boolean nextPage() {
        SuperEngineView view = getEngineView();
        return view != null && view.nextPage(0);
    }

    public boolean previousPage() {
        SuperEngineView view = getEngineView();
        return view != null && view.prevPage(0);
    }

    /** Leaves the chapter's head page (the book intro) for the first page of its text. */
    public boolean jumpToCurrentChapter() {
        return nextPage();
    }

    /** Scrolls to a position, keeping it marginTop px below the top. */
    public void moveToPosition(@Nullable QTextPosition position, int marginTop) {
        SuperEngineView view = getEngineView();
        if (view != null && position != null) {
            view.scrollToPosition(position, marginTop);
        }
    }

    public void refresh() {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.refreshView();
        }
    }

    /** Redraws the laid-out pages in the current theme. */
    public void refreshTheme() {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.refreshFlipViewPages();
        }
    }

    /** Lets (true) or stops (false) the flip view take the touches over the page's child views. */
    public void setFlipIntercept(boolean intercept) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setInterceptEnabled(intercept);
        }
    }

    /** While a child view of the page is moved sideways, the flip view leaves the touches to it. */
    public void setHorizontalMoving(boolean moving) {
        setFlipIntercept(!moving);
    }

    // ---- auto reading ----

    public boolean startAutoRead(@NonNull Context context, @NonNull AutoReadMode mode, float speed) {
        SuperEngineView view = getEngineView();
        return view != null && view.startAutoRead(mode, speed);
    }

    public void stopAutoRead() {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.stopAutoRead();
        }
    }

    public void pauseAutoRead() {
        BaseFlipView flip = flipView();
        if (flip != null) {
            flip.pauseReading();
        }
    }

    public void resumeAutoRead() {
        BaseFlipView flip = flipView();
        if (flip != null) {
            flip.resumeReading();
        }
    }

    public boolean isAutoReading() {
        BaseFlipView flip = flipView();
        return flip != null && flip.isReading();
    }

    public boolean isAutoReadPaused() {
        BaseFlipView flip = flipView();
        return flip != null && flip.isPaused();
    }

    public void setAutoReadSpeed(float speed) {
        getReaderSetting().setAutoReadSpeed(speed);
    }

    public void setAutoReadListener(@Nullable AutoReadListener listener) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setOnAutoReadListener(listener);
        }
    }

    // ---- listeners and layout ----

    public void setOnSizeChangedListener(@Nullable OnSizeChangedListener listener) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setOnSizeChangedListener(listener);
        }
    }

    public void setOnScrollListener(@Nullable OnScrollListener listener) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setOnScrollListener(listener);
        }
    }

    public void setHeaderFooterFactory(@Nullable IPageHeaderFooterFactory factory) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setHeaderFooterFactory(factory);
        }
    }

    /** Heights (px) kept free above and below the text in scroll mode. */
    public void setHeaderFooterSize(int headerHeight, int footerHeight) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setScrollPadding(headerHeight, footerHeight);
        }
    }

    public void setHeaderMaskHeight(int height) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setHeaderMaskHeight(height);
        }
    }

    public void setViewActionCallback(@Nullable BaseEngineView.OnViewActionCallback callback) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setViewActionCallback(callback);
        }
    }

    /**
     * Sets the view action callback and the data action callback (told whether the first load
     * succeeded) on the engine view together.
     */
    public void setViewActionCallback(@Nullable BaseEngineView.OnViewActionCallback callback,
                                      @Nullable BaseEngineView.OnDataActionCallback dataCallback) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setViewActionCallback(callback);
            view.setDataActionCallback(dataCallback);
        }
    }

    /** Scrolls the scroll-mode page back by the given pixels. */
    public void scrollUp(int pixel) {
        SuperEngineView view = getEngineView();
        if (view != null && view.getFlipView() != null) {
            view.getFlipView().scrollBackwardBy(pixel);
        }
    }

    /** Scrolls the scroll-mode page forward by the given pixels. */
    public void scrollDown(int pixel) {
        SuperEngineView view = getEngineView();
        if (view != null && view.getFlipView() != null) {
            view.getFlipView().scrollForwardBy(pixel);
        }
    }

    public void setFlipViewChangedListener(@Nullable OnFlipViewChangedListener listener) {
        SuperEngineView view = getEngineView();
        if (view != null) {
            view.setOnFlipModeChangeListener(listener);
        }
    }
}
