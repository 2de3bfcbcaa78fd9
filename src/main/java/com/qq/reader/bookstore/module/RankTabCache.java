/*
 * Holds the rank boards for one cache key, building RankBoardItem entries from server JSON and
 * tagging each parsed board with that key as its rank flag. The parse methods append to a primary
 * list; parseBoard with from 0 appends to a secondary list instead. addRankEntry appends a
 * synthetic board built from an action array. copyFrom replaces the primary list with another
 * page's cache, and equality compares the key and the primary boards in order.
 */
package com.qq.reader.bookstore.module;

import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabCategoryItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabTagItem;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerRankBoardPage;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据缓存
 */
public class RankTabCache {


    /**
     * Written into every parsed board and tab as the rank flag, and one of the two inputs to
     * equals and hashCode.
     */
    private String cacheKey;
    private final List<RankBoardItem> boardList = new ArrayList<>();
    /**
     * Filled only by parseBoard when from is 0 and cleared by clearBoards; equality, hashing and
     * copyFrom ignore it.
     */
    private final List<RankBoardItem> secondaryList = new ArrayList<>();;

    public RankTabCache(String cacheKey){
        this.cacheKey = cacheKey;
    }
    /**
     * Compares this cache's primary boards with list position by position using
     * RankBoardItem.equals. A null list or a size difference returns false before any element is
     * checked, and order matters, so [A,B] against [B,A] is false.
     */
    private boolean matchesList(List<RankBoardItem> list){
        List<RankBoardItem> boardNow = getBoards();
        if(boardNow == null || list == null){
            return false;
        }
        if(boardNow.size() != list.size()){
            return false;
        }
        int size = boardNow.size();
        for(int i = 0; i < size ; i++){
            RankBoardItem board = boardNow.get(i);
            if(! board.equals(list.get(i))){
                return false;
            }
        }
        return true;
    }


    /**
     * Builds the tabs for board: every cates entry first as a category tab, then every tags entry
     * as a tag tab with the fixed cate id split_tag. Each tab copies the cache key and the board's
     * action id, so callers parse the board before calling this. A missing array is skipped, and
     * both missing gives an empty list. A non-object element throws JSONException.
     */
    private List<RankTabItem> parseTabs(RankBoardItem board, JSONObject data) throws JSONException {
        List<RankTabItem> ret = new ArrayList<>();
        JSONArray cates = data.optJSONArray("cates");
        if(cates != null){
            for (int i = 0; i < cates.length(); i++) {
                JSONObject cateData = cates.getJSONObject(i);
                RankTabItem rankTabCategoryItem = new RankTabCategoryItem();
                rankTabCategoryItem.parseJson(cateData);
                rankTabCategoryItem.setRankFlag(cacheKey);
                rankTabCategoryItem.setActionId(board.getActionId());
                ret.add(rankTabCategoryItem);
            }
        }
        JSONArray tags = data.optJSONArray("tags");
        if(tags != null){
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tagData = tags.getJSONObject(i);
                RankTabItem rankTabTagItem = new RankTabTagItem();
                rankTabTagItem.parseJson(tagData);
                rankTabTagItem.setRankFlag(cacheKey);
                rankTabTagItem.setActionId(board.getActionId());
                rankTabTagItem.setCateId("split_tag");
                ret.add(rankTabTagItem);
            }
        }
        return ret;
    }

    public void clearBoards(){
        boardList.clear();
        secondaryList.clear();
    }

    /**
     * Replaces only the primary list; secondaryList and cacheKey are left as they are. A null page
     * or a null page cache logs an error and leaves the list untouched.
     */
    public void copyFrom(NativeServerRankBoardPage rankPage){
        if(rankPage == null){
            BookStackLogger.logError("Rank2CategoryCache", "copyCache page is null");
            return;
        }else{
            RankTabCache cache = rankPage.getRankTabCache();
            if(cache == null){
                BookStackLogger.logError("Rank2CategoryCache","copyCache getRank2CategoryCache is null");
                return;
            }
            boardList.clear();
            boardList.addAll(cache.getBoards());
        }

    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this cache.
     */
    public List<RankBoardItem> getBoards(){
        return boardList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RankTabCache)) return false;
        RankTabCache that = (RankTabCache) o;
        return Objects.equals(cacheKey, that.cacheKey)
                && matchesList(that.getBoards());
    }

    /**
     * Parses one board, marks it all_category, attaches its tabs and appends it to the primary
     * list.
     */
    public void parseAllCategory(JSONObject data) throws JSONException {
        RankBoardItem board = new RankBoardItem();
        board.parseData(data);
        board.setRankFlag(cacheKey);
        board.setActionTag("all_category");

        board.setTabs(parseTabs(board, data));
        boardList.add(board);
    }

    public void parseBoard(JSONObject data, int from) throws JSONException {
        RankBoardItem board = new RankBoardItem();
        board.parseData(data);
        board.setRankFlag(cacheKey);
        board.setTabs(parseTabs(board, data));
        // 来源为0的榜单放入次级列表，其余放入主列表
        if(from == 0){
            secondaryList.add(board);
        }
        else{
            boardList.add(board);
        }
    }

    /**
     * Appends a synthetic board with a fixed title, id 0 and selected index 1, taking its action
     * tag and id from the first element of pbMng. An empty array or a non-object first element
     * throws JSONException before anything is added.
     */
    public void addRankEntry(JSONArray pbMng) throws JSONException {
        RankBoardItem pseudoBoard = new RankBoardItem();
        pseudoBoard.setTitle("排行榜");
        pseudoBoard.setActionTag(pbMng.getJSONObject(0).optString("actionTag"));
        pseudoBoard.setActionId(pbMng.getJSONObject(0).optLong("actionId"));
        pseudoBoard.setType("rank");
        pseudoBoard.setIsShow("y");
        pseudoBoard.setId(0L);
        pseudoBoard.setSelectedIndex(1);
        boardList.add( pseudoBoard);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cacheKey, boardList);
    }

    public void parseLabel(JSONObject data) throws JSONException {
        RankBoardItem board = new RankBoardItem();
        board.parseData(data);
        board.setRankFlag(cacheKey);
        // A missing abTestFlag counts as 0 and selects all_label; any other value, e.g. 1, selects
        // new_all_label.
        int abTest = data.optInt("abTestFlag", 0);
        String boardType = abTest==0?"all_label":"new_all_label";
        board.setActionTag(boardType);

        board.setTabs(parseTabs(board, data));
        boardList.add(board);
    }
}
