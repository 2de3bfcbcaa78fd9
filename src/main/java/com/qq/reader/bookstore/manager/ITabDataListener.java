/*
 * Callback contract letting a tab-data source ask whether a cached tab should refresh, then
 * announce that data changed.
 */
package com.qq.reader.bookstore.manager;

import com.qq.reader.bookstore.module.RankTabCache;
import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;

public interface ITabDataListener {
    public boolean shouldUpdateTab(RankTabCache tab, RankBoardItem boardBefore, RankBoardItem boardNext, int listSize);
    public void onDataUpdated();
}
