/*
 * Supplies the user-centre grid entries, keyed by type code. The constructor fills a default map
 * with one entry for each UserCenterGridConstant code; parseGridItems builds a fresh map from a
 * server JSON array and falls back to the default map when the input is null, missing or empty.
 * Defaults also lend their type to parsed entries with the same code. isAuthor is only stored and
 * read through its accessors here.
 */
package com.qq.reader.module.usercenter.helper;

import com.qq.reader.module.usercenter.constant.UserCenterGridConstant;
import com.qq.reader.module.usercenter.model.UserCenterGridItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterGridController {
    /**
     * Returned as is, not copied, when parseGridItems falls back, so a caller changing that map
     * changes the defaults.
     */
    private HashMap<Integer, UserCenterGridItem> gridItems;
    private boolean initialized;
    private String defaultTitle;

    /** Set by the page from its answer: an author's centre shows the author entries. */
    private boolean isAuthor;

    public void setIsAuthor(boolean isAuthor) {
        this.isAuthor = isAuthor;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public UserCenterGridController() {
        this.initialized = false;
        this.defaultTitle = "";
        initDefaultItems();
    }

    /**
     * Each default uses its display title as id and its type code as badge. Four entries, browsing
     * history, become-author, welfare and help centre, are marked not clickable.
     */
    private void initDefaultItems() {
        gridItems = new HashMap<>();
        UserCenterGridItem fansItem = new UserCenterGridItem();
        fansItem.setId("粉丝问答");
        fansItem.setBadge(UserCenterGridConstant.GRID_TYPE_FANS_AII);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_FANS_AII, fansItem);
        UserCenterGridItem momentsItem = new UserCenterGridItem();
        momentsItem.setId("动态");
        momentsItem.setBadge(UserCenterGridConstant.GRID_TYPE_MOMENTS_ALL);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_MOMENTS_ALL, momentsItem);
        UserCenterGridItem productsItem = new UserCenterGridItem();
        productsItem.setId("全部作品");
        productsItem.setBadge(UserCenterGridConstant.GRID_TYPE_AUTHOR_ALL_PLODUCTS);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_AUTHOR_ALL_PLODUCTS, productsItem);
        UserCenterGridItem msgItem = new UserCenterGridItem();
        msgItem.setId("消息");
        msgItem.setBadge(UserCenterGridConstant.GRID_TYPE_USER_MESSAGE);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_USER_MESSAGE, msgItem);
        UserCenterGridItem fansLevelItem = new UserCenterGridItem();
        fansLevelItem.setId("等级");
        fansLevelItem.setBadge(UserCenterGridConstant.GRID_TYPE_FANS_LEVEL);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_FANS_LEVEL, fansLevelItem);
        UserCenterGridItem comicRecordItem = new UserCenterGridItem();
        comicRecordItem.setId("浏览历史");
        comicRecordItem.setBadge(UserCenterGridConstant.GRID_TYPE_NET_COMIC_RECORD);
        comicRecordItem.setClickable(false);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_NET_COMIC_RECORD, comicRecordItem);
        UserCenterGridItem bookListItem = new UserCenterGridItem();
        bookListItem.setId("书单");
        bookListItem.setBadge(UserCenterGridConstant.GRID_TYPE_BOOK_LIST);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_BOOK_LIST, bookListItem);
        UserCenterGridItem commentsItem = new UserCenterGridItem();
        commentsItem.setId("评论");
        commentsItem.setBadge(UserCenterGridConstant.GRID_TYPE_USER_COMMENTS);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_USER_COMMENTS, commentsItem);
        UserCenterGridItem masterItem = new UserCenterGridItem();
        masterItem.setId("大神说");
        masterItem.setBadge(UserCenterGridConstant.GRID_TYPE_MASTER);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_MASTER, masterItem);
        UserCenterGridItem followBookshelfItem = new UserCenterGridItem();
        followBookshelfItem.setId("关注");
        followBookshelfItem.setBadge(UserCenterGridConstant.GRID_TYPE_FOLLOW_BOOKSHELF);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_FOLLOW_BOOKSHELF, followBookshelfItem);
        UserCenterGridItem starBookshelfItem = new UserCenterGridItem();
        starBookshelfItem.setId("收藏");
        starBookshelfItem.setBadge(UserCenterGridConstant.GRID_TYPE_STAR_BOOKSHELF);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_STAR_BOOKSHELF, starBookshelfItem);
        UserCenterGridItem becomeAuthorItem = new UserCenterGridItem();
        becomeAuthorItem.setId("成为作家");
        becomeAuthorItem.setClickable(false);
        becomeAuthorItem.setBadge(UserCenterGridConstant.GRID_TYPE_BECOME_AUTHOR);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_BECOME_AUTHOR, becomeAuthorItem);
        UserCenterGridItem gamesItem = new UserCenterGridItem();
        gamesItem.setId("我的游戏");
        gamesItem.setBadge(UserCenterGridConstant.GRID_TYPE_MY_GAMES);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_MY_GAMES, gamesItem);
        UserCenterGridItem infiniteCardItem = new UserCenterGridItem();
        infiniteCardItem.setId("无限卡");
        infiniteCardItem.setBadge(UserCenterGridConstant.GRID_TYPE_VIP_CARD_FACE);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_VIP_CARD_FACE, infiniteCardItem);
        UserCenterGridItem honourItem = new UserCenterGridItem();
        honourItem.setId("勋章");
        honourItem.setBadge(UserCenterGridConstant.GRID_TYPE_HONOUR);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_HONOUR, honourItem);
        UserCenterGridItem cardItem = new UserCenterGridItem();
        cardItem.setId("卡牌");
        cardItem.setBadge(UserCenterGridConstant.GRID_TYPE_CARD);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_CARD, cardItem);
        UserCenterGridItem welfareItem = new UserCenterGridItem();
        welfareItem.setId("福利");
        welfareItem.setClickable(false);
        welfareItem.setBadge(UserCenterGridConstant.GRID_TYPE_WELFARE);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_WELFARE, welfareItem);
        UserCenterGridItem helpCenterItem = new UserCenterGridItem();
        helpCenterItem.setId("帮助中心");
        helpCenterItem.setClickable(false);
        helpCenterItem.setBadge(UserCenterGridConstant.GRID_TYPE_HELP_CENTER);
        gridItems.put(UserCenterGridConstant.GRID_TYPE_HELP_CENTER, helpCenterItem);
    }


    /**
     * themeName picks which array in the JSON holds the grids.
     */
    public HashMap<Integer,UserCenterGridItem> parseGridItems(JSONObject json, String themeName) {
        if (json == null) return gridItems;
        HashMap<Integer,UserCenterGridItem> items = new HashMap<>();
        JSONArray grids = json.optJSONArray(themeName);
        // A missing key or empty array gives the default map. A non-empty array whose entries are
        // all non-objects, e.g. [1, 2], skips every entry and returns an empty map, not the
        // defaults.
        if (grids != null && grids.length() > 0) {
            for(int i=0; i<grids.length(); i++){
                JSONObject gridJson = grids.optJSONObject(i);
                if(gridJson == null) continue;
                // A missing type reads as 0, which has no default. Two grids with the same type
                // keep only the later one, since put replaces the earlier.
                int gridType = gridJson.optInt("type");
                UserCenterGridItem item = new UserCenterGridItem();
                String title = gridJson.optString("title");
                int number = gridJson.optInt("count");
                // The top-level "qurl" becomes the subtitle, while the "qurl" inside "ext" becomes
                // the icon URL and "button" becomes the jump URL.
                String remark = gridJson.optString("qurl");
                item.setId(title);
                item.setCount(number);
                item.setSubtitle(remark);
                item.setBadge(gridType);
                JSONObject extra = gridJson.optJSONObject("ext");
                if(extra!=null){
                    item.setJumpUrl(extra.optString("button"));
                    item.setIconUrl(extra.optString("qurl"));
                    // A "red" value above 0 turns the highlight on; a missing value counts as 0.
                    item.setHighlighted(extra.optInt("red",0)>0);
                }
                // Only the default's type is carried over; its title, clickable flag and other
                // fields are not.
                if(gridItems.containsKey(gridType)){
                    UserCenterGridItem defItem = gridItems.get(gridType);
                    item.setType(defItem.getType());
                }
                items.put(gridType, item);
            }
        }else{
            return gridItems;
        }
        return items;
    }

}
