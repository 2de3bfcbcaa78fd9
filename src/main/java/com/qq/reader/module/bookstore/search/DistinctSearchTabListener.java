/*
 * Passes keywords to onSearch only when they differ from the last one passed, logging each one
 * forwarded; onReset and onPageSelected do nothing unless overridden.
 */
package com.qq.reader.module.bookstore.search;

import com.qq.reader.component.logger.Logger;

public abstract class DistinctSearchTabListener implements ISearchTabListener {
    private String lastKeyword;

    @Override
    public final void onKeywordChanged(String keyword) {
        // The first keyword always passes because lastKeyword starts null, and a null keyword
        // always passes too.
        if (lastKeyword != null && lastKeyword.equals(keyword)) {
            return;
        }
        onSearch(keyword);
        Logger.e("SearchTab", String.valueOf(keyword));
        lastKeyword = keyword;
    }

    @Override
    public void onReset() {

    }

    public void resetLastKeyword() {
        lastKeyword = "";
    }

    @Override
    public void onPageSelected(int fragmentIndex, int itemIndex) {

    }

    public abstract void onSearch(String keyword);
}
