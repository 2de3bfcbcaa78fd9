/*
 * Holds one rank board: its rank flag, a category id, its list of tabs, an update time and a
 * selected index. equals combines mActionId, the flag and an element-by-element tab comparison
 * done by isSameTabs. hashCode uses only mActionId and the flag, so boards that are equal still
 * hash alike. indexOfCateId maps the stored cateId to the position of the tab whose tab id matches
 * it.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RankBoardItem extends RankItem {

    //榜单标识
    private String rankFlag;
    //cateId
    private String cateId;
    //榜单数据
    private List<RankTabItem> tabs;

    private long updateTime;

    /**
     * Starts at -1 from the constructor, the same value indexOfCateId returns when no tab matches.
     */
    private int selectedIndex;
    /**
     * Compares the given list with this board's tabs position by position using
     * RankTabItem.equals. It returns false when either list is null or the sizes differ, so two
     * boards that both hold null tabs never match. Example: two lists of size 3 that differ only
     * at index 1 return false at i=1.
     */
    private boolean isSameTabs(List<RankTabItem> tabs){
        List<RankTabItem> currTabs = getTabs();

        if(currTabs!=null && tabs!=null ){
            if(currTabs.size() != tabs.size()){
                return false;
            }
            int size = currTabs.size();

            for(int i=0;i<size;i++){
                if(currTabs.get(i).equals(tabs.get(i))){
                    continue;
                }
                return false;
            }

        }else{
            return false;
        }
        return true;
    }
    /**
     * Starts with an empty list so that indexOfCateId can call tabs.isEmpty() before any setTabs
     * call.
     */
    public RankBoardItem() {
        tabs = new ArrayList<RankTabItem>();
        this.updateTime=0;
        this.selectedIndex=-1;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show up in this board.
     */
    public void setTabs(List<RankTabItem> tabs) {
        this.tabs = tabs;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RankBoardItem)) return false;
        RankBoardItem that = (RankBoardItem) o;
        return mActionId == that.mActionId &&
                Objects.equals(rankFlag, that.rankFlag) &&
                isSameTabs(that.getTabs());
    }

    @Override
    public int hashCode() {
            // Tabs are left out of the hash. Equal boards always share mActionId and the flag, so
            // they still get equal hashes.
            return Objects.hash(mActionId, rankFlag);
    }

    public String getCateId() {
        return cateId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * 查找当前cateId在当前榜单中的索引位置
     *
     * @return 找到的索引位置，如果未找到则返回-1
     */
    public int indexOfCateId() {
        // Returns -1 when there are no tabs or cateId is null or empty. Example: tabs with ids
        // "a", "b", "c" and cateId "b" give 1.
        if (!tabs.isEmpty() && !TextUtils.isEmpty(cateId)) {
            for (int i = 0; i < tabs.size(); i++) {
                RankTabItem tab = tabs.get(i);
                // 检查tab是否不为null以及cateId是否匹配
                if (tab != null && tab.getTabId() != null && tab.getTabId().equals(cateId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public String toString() {
        return "RankBoardItem{" +
                "mRankFlag='" + rankFlag + '\'' +
                ", mCateId='" + cateId + '\'' +
                ", mTitle=" + getTitle() + '\'' +
                ", mActionid=" + mActionId +
                '}';
    }

    public String getRankFlag() {
        return rankFlag;
    }

    public List<RankTabItem> getTabs() {
        return tabs;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setRankFlag(String rankFlag) {
        this.rankFlag = rankFlag;
    }
}
