/*
 * Builds the second-level tab list for a ranking board and passes it to an IUpdateListener.
 * shouldUpdateTab is the entry point. It stops if the store is disabled or needNotifyData finds no
 * change; otherwise it picks tab type 0 (board has tabs) or 1 (none). It puts a default tab, or
 * for 男生/女生 boards a ZipTabInfo wrapping it, first, then one tab per RankTabItem, and reports the
 * list and then a position from findTabPosition. tabLv1 must be set with setTabLv1 beforehand, and
 * curPosition should hold the caller's selected index so the selection can carry over between
 * boards.
 */
package com.qq.reader.bookstore.manager;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.bookstore.disable.BookStoreDisableManager;
import com.qq.reader.bookstore.fragment.NativePageFragmentForLeftTab;
import com.qq.reader.bookstore.module.RankTabCache;
import com.qq.reader.module.bookstore.qnative.item.RankArgItem;
import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabItem;
import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.ZipTabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * @des： 书架二级tab回调处理
 */
public class BookStack2LvTabCallbackHandler implements ITabDataListener {

    private static final String TAG = "BookStack2LvCallbackHandler";

    /**
     * Must be non-null, because shouldUpdateTab calls it without a check.
     */
    private final IUpdateListener listener;
    /**
     * Selected index in the previous list, where index 0 is the default or zip tab; it is read
     * only in findPositionByCategory.
     */
    private int curPosition;
    /**
     * May stay null; it is only ever made visible, when no rebuild is needed.
     */
    private MagicIndicator magicIndicator;//tab容器
    /**
     * Its first sub-tab supplies the default tab, and its sub-tab order gives positions for boards
     * without tabs.
     */
    private BookStackTabInfo.TabLv1 tabLv1;

    public BookStack2LvTabCallbackHandler(IUpdateListener listener){
        this.listener=listener;
    }

    /**
     * Only logs; it does not rebuild tabs or call the listener.
     */
    @Override
    public void onDataUpdated() {
        BookStackLogger.logError(TAG, "onTabDataFail");
    }

    /**
     * @param cache       tab缓存
     * @param rankItem    当前榜单配置
     * @param lastRankItem 上一次的榜单配置
     * @param type        tab类型
     *                    - 0：具有Tab
     *                    - 1：不具有Tab
     */
    @Override
    public boolean shouldUpdateTab(RankTabCache cache, RankBoardItem rankItem, RankBoardItem lastRankItem, int type) {
        //开关屏蔽
        if (BookStoreDisableManager.getInstance().isDisabled()) {
            // When disabled, nothing is sent to the listener.
            return false;
        }
        // Only rankItem is required; a null lastRankItem is allowed and counts as a change in
        // needNotifyData.
        if (rankItem == null ) {
            BookStackLogger.logError(TAG, "onTabDataSuccess rankItem or lastRankItem is null!");
            return false;
        }

        //0.判断是否需要刷新tab，包括以下几种情况：
        //1.lastRankItem为空
        //2.rankItem和lastRankItem不同，那说明类型Id不同；
        //3.lastRankItem绑定的是tab数据，rankItem绑定的是无Tab数据；
        //4.lastRankItem绑定的是无tab数据，rankItem绑定的是tab数据；
        if (!needNotifyData(rankItem, lastRankItem)) {
            // With no rebuild, the existing indicator is made visible again and the listener is
            // not called.
            if (magicIndicator != null) {
                magicIndicator.setVisibility(View.VISIBLE);
            }
            BookStackLogger.logDebug(TAG, "onTabDataSuccess do not notify tab data, return!");
            return false;
        }

        //1.先判断是不是有cateId，如果为空，不展示tab
        int tabType = 0;
        // getTabs() must not return null here, since isEmpty is called on it directly.
        List<RankTabItem> tabInfoList = rankItem.getTabs();
        if (tabInfoList.isEmpty()) {
            BookStackLogger.logDebug(TAG, "onTabDataSuccess cateList is empty!");
            tabType = 1;
        }
        //如果tab类型变了，把类型抛出去
        if (tabType != type){
            // This is sent before the list is built. For example, if the caller passes 0 and the
            // board has no tabs, the listener receives 1.
            listener.onTabTypeChanged(tabType);
        }
        //------------开始构建一级Tab数据 start--------------------
        //2.创建rankItemList用于更新tab
        List<TabInfo> tabInfoListTotal = new ArrayList();
        //3.只有男生|女生才会有一个全部Tab
        ZipTabInfo zipTabInfo = null;
        // Built on every rebuild, even when the board gets a zip tab, because the zip tab wraps
        // these default tabs.
        List<TabInfo> defaultTabsInfo = getCategoryTabs(rankItem);
        // The zip tab is used only when the board has tabs and getTypeLabel gives 男生 or 女生, which
        // means rankFlag is "1", "6", "11", "2", "7" or "12".
        if (!TextUtils.isEmpty(rankItem.getRankFlag()) && tabType == 0) {
            String rankFlagLabel = BookStackTabHandler.getInstance().getTypeLabel(rankItem.getRankFlag());
            if (rankFlagLabel.equals("男生") || rankFlagLabel.equals("女生") ){
                zipTabInfo = createZipTabInfo(cache, rankItem, defaultTabsInfo);
            }
        }
        // Either the default tabs go in one by one, or they go in as a single zip tab; category
        // tabs follow in both cases.
        if (zipTabInfo==null){
            //不带全部
            tabInfoListTotal.addAll(defaultTabsInfo);
        }else{
            //带全部
            tabInfoListTotal.add(zipTabInfo);
        }
        for (RankTabItem rankTabItem : tabInfoList) {
            // The tabType passed in is stored as the tab position of each category tab's
            // RankArgItem.
            RankArgItem rankArgItem = buildRankArgItem(cache, rankItem, rankTabItem, tabType);
            // Category tabs always use NativePageFragmentForLeftTab, not getTabFragmentClass().
            TabInfo itemTabInfo = new TabInfo(NativePageFragmentForLeftTab.class, "", rankTabItem.getTabName(),buildTabArgs(rankArgItem,true));
            tabInfoListTotal.add(itemTabInfo);
        }
        //------------end--------------------

        //4.更新tab
        int pos = findTabPosition(rankItem, lastRankItem, tabType);
        BookStackLogger.logDebug(TAG, "onTabDataSuccess tabInfoList: " + describeTabs(tabInfoListTotal));
        // The list is reported before the position, so the listener selects within the new list.
        listener.onTabListChanged(tabInfoListTotal);
        listener.onTabPositionSelected(pos);

        return true;
    }


    /**
     * The passed RankArgItem is changed in place: its rankFlag and rankBoardItem are replaced by
     * buildDefaultTabs.
     */
    public List<TabInfo> getDefaultTabs(RankArgItem rankArgItem) {
        return buildDefaultTabs(rankArgItem);
    }

    /**
     * 按不具有Tab的类型构建默认Tab
     */
    public List<TabInfo> getCategoryTabs(RankBoardItem rankItem) {
        // With a null cache, a null tab item and type 1, the default tab is built like a board
        // without tabs.
        return buildDefaultTabs(buildRankArgItem(null,rankItem,null,1));
    }

    /**
     * Returns an empty list if tabLv1 is null, has no sub-tabs, or its first sub-tab is hidden.
     * Otherwise it returns one tab for the first sub-tab.
     */
    private List<TabInfo> buildDefaultTabs(RankArgItem rankArgItem) {
        //创建rankItemList
        List<TabInfo> tabInfoList = new ArrayList();
        if (tabLv1 == null) {
            BookStackLogger.logError(TAG, "createDefaultTab tabLv1 is null");
            return tabInfoList;
        }

        List<BookStackTabInfo.TabLv2> tabLv2List = tabLv1.getSubTabs();
        if (tabLv2List == null || tabLv2List.isEmpty()) {
            BookStackLogger.logError(TAG, "createDefaultTab tabLv2List is null or empty");
            return tabInfoList;
        }

        // 只处理第一个tabLv2
        RankBoardItem lastRankBoardItem = rankArgItem.getRankBoardItem();
        String lastRankFlag = lastRankBoardItem != null ? lastRankBoardItem.getRankFlag() : "";
        for (int i = 0; i < 1; i++) {
            BookStackTabInfo.TabLv2 tabLv2 = tabLv2List.get(i);
            if (!tabLv2.isVisible()) {
                BookStackLogger.logDebug(TAG, "createDefaultTabWithRankItem tabLv2 i: " + i + " is hide!");
                continue;
            }
            // This changes the caller's RankArgItem; after the loop it refers to the new
            // RankBoardItem built below.
            rankArgItem.setRankFlag(tabLv2.getRankFlag());
            // The fresh board holds only rankFlag, plus boardType and queryKey when the previous
            // board shares the flag.
            RankBoardItem rankItem = new RankBoardItem();
            //如果lastRankBoardItem跟现在这个item在同一个分类下面，把之前的查询key记录下来，
            //用于在创建tab的时候，默认tab选中状态
            if (lastRankBoardItem != null && tabLv2.getRankFlag().equals(lastRankFlag)) {
                rankItem.setBoardType(lastRankBoardItem.getBoardType());
                rankItem.setQueryKey(lastRankBoardItem.getQueryKey());
            }
            rankItem.setRankFlag(tabLv2.getRankFlag());
            //用于创建RankTabCache
            rankArgItem.setRankBoardItem(rankItem);
            // The args are built after the changes above, so they reflect the sub-tab's flag.
            HashMap<String, Object> args = buildTabArgs(rankArgItem, true);
            TabInfo tabInfo = new TabInfo(getTabFragmentClass(), "", tabLv2.getChineseName(), args);
            // Inserting at index 0 into the empty list is the same as appending.
            tabInfoList.add(i, tabInfo);
        }

        return tabInfoList;
    }

    /**
     * Overridden by BookStack2LvTabCallBackXXHandler; it is used only for default tabs.
     */
    public Class getTabFragmentClass(){
        return NativePageFragmentForLeftTab.class;
    }

    /**
     * The type goes into the tab position (0 with tabs, 1 without). With a null rankItem, cache
     * and rankTabItem are ignored and only that position is set.
     */
    private RankArgItem buildRankArgItem(RankTabCache cache,RankBoardItem rankItem,RankTabItem rankTabItem,int type){
        RankArgItem rankArgItem = new RankArgItem("pn_stack_rank_detail");
        //如果是空指定初始状态进入
        if (rankItem==null){
            rankArgItem.setTabPosition(type);
            return rankArgItem;
        }
        rankArgItem.setRankBoardItem(rankItem);
        rankArgItem.setRankFlag(rankItem.getRankFlag());
        rankArgItem.setTabPosition(type);
        rankArgItem.setRankTabItem(rankTabItem);
        rankArgItem.setCache(cache);
        rankArgItem.setUpdateTime(rankItem.getUpdateTime());
        rankArgItem.setSelectedIndex(rankItem.getSelectedIndex());
        return rankArgItem;
    }

    /**
     * Names the tab from the type label plus "全部"; for example, rankFlag "2" gives "女生全部".
     * zipTabPos is the index of the last wrapped tab whose URL_BUILD_PERE_RANK arg equals
     * rankItem's rankFlag, or 0 if none matches.
     */
    private ZipTabInfo createZipTabInfo(RankTabCache cache, RankBoardItem rankItem, List<TabInfo> tabInfoList) {
        RankArgItem zipRankArgItem = new RankArgItem("pn_stack_rank_detail");
        //---------所有
        zipRankArgItem.setRankFlag(rankItem.getRankFlag());
        zipRankArgItem.setRankBoardItem(rankItem);
        zipRankArgItem.setCache(cache);
        zipRankArgItem.setUpdateTime(rankItem.getUpdateTime());
        zipRankArgItem.setSelectedIndex(rankItem.getSelectedIndex());

        String zipTabName = TextUtils.isEmpty(rankItem.getRankFlag()) ? "全部" : BookStackTabHandler.getInstance().getTypeLabel(rankItem.getRankFlag()) + "全部";
        int zipTabPos = 0;
        //--------所有对应的tab--------
        //根据当前的rankFlag，给出它是处于所有下面的第几个tab
        String curentLocalRanklCateKey = rankItem.getRankFlag();
        if (!TextUtils.isEmpty(curentLocalRanklCateKey)) {
            int index = 0;
            // Tabs with null args are skipped without advancing the index. For example, with args
            // [null, A, B] and a match on B, zipTabPos is 1.
            for (TabInfo tabInfo : tabInfoList) {
                HashMap<String, Object> args = tabInfo.getArgs();
                if (args == null) {
                    continue;
                }
                String key = (String) args.get("URL_BUILD_PERE_RANK");
                if ((curentLocalRanklCateKey.equals(key))) {
                    zipTabPos = index;
                }
                index++;
            }
        }
        //---------所有
        return new ZipTabInfo(NativePageFragmentForLeftTab.class, "", zipTabName, buildTabArgs(zipRankArgItem,true), tabInfoList, zipTabPos);
    }

    /**
     * fragment_show is always true in this class. KEY_BOOK_LIST_TYPE is stored as a String, and
     * KEY_RANK_ID is left out entirely when the rank id is empty.
     */
    private HashMap<String, Object> buildTabArgs(RankArgItem rankArgItem,boolean fragmentShow) {
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("KEY_JUMP_PAGENAME", rankArgItem.getJumpPageName());
        argsMap.put("URL_BUILD_PERE_RANK", rankArgItem.getPereRankUrl());
        argsMap.put("fragment_show", fragmentShow);
        argsMap.put("KEY_FROM_BID", rankArgItem.getFromBid());
        argsMap.put("KEY_PAGE_SIZE", rankArgItem.getPageSize());
        argsMap.put("KEY_BUILD_PERE_RANK_ITEM", rankArgItem.getRankBoardItem());
        argsMap.put("KEY_BOOK_LIST_TYPE", String.valueOf(rankArgItem.getBookListType()));
        argsMap.put("KEY_BUILD_PERE_RANK_TAB_ITEM", rankArgItem.getRankTabItem());
        argsMap.put("KEY_BUILD_RANK_LIST", rankArgItem.getRankList());//分类下的排行榜数据
        if(!TextUtils.isEmpty(rankArgItem.getRankId())){
            argsMap.put("KEY_RANK_ID",rankArgItem.getRankId());
        }
        return argsMap;
    }

    /**
     * Builds a string for the log, such as "tabInfoList: size: 2 title: A/B/"; null entries count
     * in the size but add no title.
     */
    private String describeTabs(List<TabInfo> tabList) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("tabInfoList: ");
        buffer.append("size: ").append(tabList.size());
        buffer.append(" title: ");
        for (TabInfo tab : tabList) {
            if (tab == null) {
                continue;
            }
            buffer.append(tab.title).append("/");
        }
        return buffer.toString();
    }

    //主要是包括四种情况：
    //1.lastRankItem为空；
    //2.rankItem和lastRankItem不同，那说明类型Id不同；
    //3.lastRankItem绑定的是tab数据，rankItem绑定的是无Tab数据；
    //4.lastRankItem绑定的是无tab数据，rankItem绑定的是tab数据；
    private boolean needNotifyData(@NonNull RankBoardItem rankItem,@Nullable RankBoardItem lastRankItem) {
        if (lastRankItem == null) {
            BookStackLogger.logDebug(TAG, "ifNeedNotifyData update tab: lastRankItem is null!");
            return true;
        }
        // This relies on RankBoardItem.equals to tell boards apart.
        if (!rankItem.getTabs().isEmpty() && !rankItem.equals(lastRankItem)) {
            BookStackLogger.logDebug(TAG, "ifNeedNotifyData update tab: curRankItem != lastRankItem!");
            return true;
        }
        // This is reached only when rankItem has no tabs or equals lastRankItem.
        if (lastRankItem.getTabs().isEmpty() && rankItem.getTabs().size() > 0) {
            BookStackLogger.logDebug(TAG, "ifNeedNotifyData update tab: without category to with category!");
            return true;
        }
        if (lastRankItem.getTabs().size() > 0 && rankItem.getTabs().isEmpty()) {
            BookStackLogger.logDebug(TAG, "ifNeedNotifyData update tab: with category to without category!");
            return true;
        }
        return false;
    }


    /**
     * 几种情况
     * 1.同一个分类下面的tab切换
     * 2.切换到无分类
     * 3.切换到有分类
     */
    private int findTabPosition(RankBoardItem curRankItem, RankBoardItem lastRankItem, int tabType) {
        if (curRankItem == null) {
            BookStackLogger.logError(TAG, "findTabPosition rankItem is null!");
            return 0;
        }
        //切换到无分类
        if (tabType == 1) {
            String rfalg = curRankItem.getRankFlag();   // 在mTabLv2List 中找到 对应的那个 TabLv2
            List<BookStackTabInfo.TabLv2> mTabLv2List = tabLv1.getSubTabs();
            if (mTabLv2List == null) {
                BookStackLogger.logError(TAG, "findTabPosition tabLv2List is null");
                return 0;
            }
            for (int i = 0; i < mTabLv2List.size(); i++) {
                BookStackTabInfo.TabLv2 tabLv2 = mTabLv2List.get(i);
                if (tabLv2 != null && rfalg.equals(tabLv2.getRankFlag())) {
                    BookStackLogger.logDebug(TAG, "findTabPosition -- type: WITHOUT_TAB pos: " + i);
                    return i;
                }
            }
            BookStackLogger.logError(TAG, "findTabPosition type: WITHOUT_TAB do not find!");
            return 0;
        }
        //同一个分类下面的tab切换
        //切换到有分类
        return findPositionByCategory(curRankItem, lastRankItem);
    }

    /**
     * For a different board type, the tab is carried over by id. For example, curPosition 3 reads
     * lastTabItemList[2]; if its id is at index 0 of the current tabs, the result is 1. Position 0
     * stays 0.
     */
    private int findPositionByCategory(RankBoardItem curRankItem, RankBoardItem lastRankItem) {
        if (lastRankItem == null) {
            BookStackLogger.logError(TAG, "findTabPosition lastRankItem is null!");
            return 0;
        }
        List<RankTabItem> curTabItemList = curRankItem.getTabs();
        List<RankTabItem> lastTabItemList = lastRankItem.getTabs();
        if (curTabItemList == null || curTabItemList.isEmpty()) {
            BookStackLogger.logError(TAG, "findTabPosition curTabItemList is empty!");
            return 0;
        }
        // Same board type: the category index is shifted by 1 for tab 0, then clamped to
        // 0..size. Example: indexOfCateId 2 with 5 tabs gives 3; 6 gives 5.
        if (curRankItem.getBoardType() == lastRankItem.getBoardType()) {
            int indexOfCateList = curRankItem.indexOfCateId();
            int index = -1;
            // A negative index means the category was not found, so the leading tab is chosen.
            if (indexOfCateList < 0) {
                return 0;
            } else {
                index = indexOfCateList + 1;//需要多一个位置的偏移，增加一个默认的position0分类
            }
            index = Math.max(0, Math.min(index, curTabItemList.size()));
            BookStackLogger.logDebug(TAG, "findTabPosition curRankItem same lastRankItem pos: " + index);
            return index;

        } else if (lastTabItemList == null || lastTabItemList.isEmpty()) {
            BookStackLogger.logError(TAG, "findTabPosition lastTabItemList is empty!");
            return 0;

        } else {
            // 根据当前pos 去 上一个 lastTabItemList id去查找，然后获取新的位置
            int lastPos = curPosition;
            // The default or zip tab was selected, so it stays selected.
            if (lastPos == 0) {
                BookStackLogger.logDebug(TAG, "findTabPosition mCurPosition is 0 return 0!");
                return 0;
            }
            lastPos = lastPos - 1;//之前被选中的position需要多一个位置的偏移，减去默认的position0分类
            if (lastPos < 0 || lastPos >= lastTabItemList.size()) {
                //如果出现异常情况，则不往之前被选中的位置移动
                BookStackLogger.logError(TAG, "findTabPosition lastPotion is "+lastPos+" but lastTabItemList.size(): "+lastTabItemList.size());
                return 0;
            }
            RankTabItem lastTabItem = lastTabItemList.get(lastPos);
            String curId = lastTabItem.getTabId();
            // An empty id could not match any tab, so the search is skipped.
            if (TextUtils.isEmpty(curId)) {
                BookStackLogger.logError(TAG, "findTabPosition lastCateId is empty or null!");
                return 0;
            }
            for (int i = 0; i < curTabItemList.size(); i++) {
                RankTabItem cur = curTabItemList.get(i);
                if (cur != null && curId.equals(cur.getTabId())) {
                    BookStackLogger.logDebug(TAG, "findTabPosition success lastCateId: " + curId + " lastPos: " + curPosition + " curPos: " + (i + 1));
                    return i + 1;
                }
            }
            BookStackLogger.logError(TAG, "findTabPosition fail lastCateId: " + curId + " lastPos: " + curPosition);
            return 0;
        }
    }

    /**
     * 排行榜Tab切换回调
     */
    public interface IUpdateListener{
        //0：具有Tab  1：不具有Tab
        void onTabTypeChanged(int tabType);
        /**
         * In shouldUpdateTab this is called right after onTabListChanged.
         */
        void onTabPositionSelected(int tabPosition);
        /**
         * Receives the whole list: default tabs or one zip tab first, then one tab per
         * RankTabItem.
         */
        void onTabListChanged(List<TabInfo> tabList);
    }

    /**
     * Must be called before shouldUpdateTab, because buildDefaultTabs and findTabPosition read
     * tabLv1.
     */
    public void setTabLv1(BookStackTabInfo.TabLv1 lv){
        tabLv1 = lv;
    }
    /**
     * The value must count the leading default or zip tab as index 0, since findPositionByCategory
     * subtracts 1.
     */
    public void setCurPosition(int pos){
        curPosition = pos;
    }
    public void setMagicIndicator(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }
}
