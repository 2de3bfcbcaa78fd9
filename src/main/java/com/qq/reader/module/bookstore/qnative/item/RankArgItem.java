package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.bookstore.module.RankTabCache;

import java.util.List;

/**
 * The arguments of one rank tab of the book stack: the page it opens, the rank flag of its
 * category, the board and tab it shows, the paging values and the cached boards of the category.
 * BookStack2LvTabCallbackHandler turns it into the tab's arguments.
 */
public class RankArgItem {
    private final String jumpPageName;
    private String rankFlag;
    private long fromBid;
    private int pageSize;
    private int pageIndex;
    private String extraInfo;
    private RankBoardItem rankBoardItem;
    private RankTabItem rankTabItem;
    private RankTabCache cache;
    /** 0: the board has tabs, 1: it has none. */
    private int tabPosition;
    private long updateTime;
    private int selectedIndex = -1;
    private String rankId;

    public RankArgItem(String jumpPageName) {
        this.jumpPageName = jumpPageName;
    }

    public String getJumpPageName() {
        return jumpPageName;
    }

    /** The rank flag, which the tab's arguments carry under URL_BUILD_PERE_RANK. */
    public String getPereRankUrl() {
        return rankFlag;
    }

    public void setRankFlag(String rankFlag) {
        this.rankFlag = rankFlag;
    }

    public long getFromBid() {
        return fromBid;
    }

    public void setFromBid(long fromBid) {
        this.fromBid = fromBid;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public RankBoardItem getRankBoardItem() {
        return rankBoardItem;
    }

    public void setRankBoardItem(RankBoardItem rankBoardItem) {
        this.rankBoardItem = rankBoardItem;
    }

    public RankTabItem getRankTabItem() {
        return rankTabItem;
    }

    public void setRankTabItem(RankTabItem rankTabItem) {
        this.rankTabItem = rankTabItem;
    }

    public RankTabCache getCache() {
        return cache;
    }

    public void setCache(RankTabCache cache) {
        this.cache = cache;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    /** The book list's type: the tab position, 0 for a list with tabs, 1 for one without. */
    public int getBookListType() {
        return tabPosition;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** The boards of the category, from the cache; null without one. */
    public List<RankBoardItem> getRankList() {
        return cache != null ? cache.getBoards() : null;
    }

    public String getRankId() {
        return rankId;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }
}
