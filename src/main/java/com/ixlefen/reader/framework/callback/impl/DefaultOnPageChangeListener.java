/*
 * Gives each page event an empty body, and onLoading and onLoadingNext keep the interface's empty
 * defaults.
 */
package com.ixlefen.reader.framework.callback.impl;

import com.ixlefen.reader.framework.callback.ILineInserter;
import com.ixlefen.reader.framework.callback.IOnPageChangeListener;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

/** Listener used when the app sets none: ignores every event and never changes a page. */
public class DefaultOnPageChangeListener implements IOnPageChangeListener {

    @Override
    public void onPageTurned(boolean next, ReadPageInfo<?> oldPage, ReadPageInfo<?> newPage) {
    }

    @Override
    public void onBeforeTurnPage(boolean next, ReadPageInfo<?> oldPage, ReadPageInfo<?> newPage) {
    }

    @Override
    public void onPageChanged(ReadPageInfo<?> oldPage, ReadPageInfo<?> newPage) {
    }

    @Override
    public void onChapterFirstPage() {
    }

    @Override
    public void onChapterEndPage() {
    }

    @Override
    public void onBookFirstPage() {
    }

    @Override
    public void onBookEndPage() {
    }

    @Override
    public boolean checkModifyPage(ReadPageInfo<?> page, ILineInserter inserter) {
        // False reports that no lines were inserted, so the turn is not taken over.
        return false;
    }
}
