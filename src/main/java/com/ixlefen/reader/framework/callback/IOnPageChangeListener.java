package com.ixlefen.reader.framework.callback;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

/** Page events of the reader view, told to the app. */
public interface IOnPageChangeListener {

    /** A turn finished; next is true for a forward turn. */
    void onPageTurned(boolean next, ReadPageInfo<?> oldPage, ReadPageInfo<?> newPage);

    /** A turn is about to happen. */
    void onBeforeTurnPage(boolean next, ReadPageInfo<?> oldPage, ReadPageInfo<?> newPage);

    /** The page shown changed (oldPage may be null). */
    void onPageChanged(ReadPageInfo<?> oldPage, ReadPageInfo<?> newPage);

    void onChapterFirstPage();

    void onChapterEndPage();

    void onBookFirstPage();

    void onBookEndPage();

    /**
     * The page shown may be changed by inserting special lines; true when the app did so and
     * the turn is taken over.
     */
    boolean checkModifyPage(ReadPageInfo<?> page, ILineInserter inserter);

    /** The presenter is still loading the page shown. */
    default void onLoading() {
    }

    /** The presenter is loading what comes after the page shown. */
    default void onLoadingNext() {
    }
}
