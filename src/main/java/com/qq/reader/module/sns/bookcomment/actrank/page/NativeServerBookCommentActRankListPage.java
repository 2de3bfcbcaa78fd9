/*
 * Serves one page of a book-review activity ranking. buildRequestUrl must run first: it stores the
 * prefer value, rank type and page index from the arguments and builds the request URL. applyJson
 * then turns the response's "activitylist" into cards. On page 1 the first three entries go into a
 * top card, and each remaining entry gets its own item card. applyJson also records the activity
 * id that the cards read on click, and finally sets up the tab info for the chosen rank type.
 */
package com.qq.reader.module.sns.bookcomment.actrank.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForActRank;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.bookcomment.actrank.card.BookCommentActRankItemCard;
import com.qq.reader.module.sns.bookcomment.actrank.card.BookCommentActRankTopCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discription:书评广场-活动榜单page
 */
public class NativeServerBookCommentActRankListPage extends NativeServerPage {

    /**
     * Used as the index for getRankTypeName and for the tab action tags in setupRankInfo.
     */
    private int rankType;  //榜单类型
    private long pageIndex;
    private String prefer;
    private String activityId;

    @Override
    public String buildRequestUrl(Bundle arguments) {
        NativeAction nativeAction = new NativeAction(arguments);
        // Defaults are prefer "3", rank type 0 (week) and page 1. Example: rank type 1 with prefer
        // "3" appends "&prefer2=3&type=month".
        prefer = arguments.getString("URL_BUILD_PERE_RANK_FAVOR", "3");
        rankType = arguments.getInt("URL_BUILD_PERE_RANK_TYPE", 0);
        pageIndex = arguments.getLong("KEY_PAGEINDEX", 1);
        String actionType = getRankTypeName(rankType);
        return nativeAction.buildUrl(OldServerUrl.BookCommentSquareUrl.ACT_RANK_URL, "&prefer2=" + prefer + "&type=" + actionType);
    }

    @Override
    public void applyJson(JSONObject data) {
        super.applyJson(data);
        if (data != null) {
            JSONArray jSonArray = data.optJSONArray("activitylist");
            if (jSonArray != null) {
                int length = jSonArray.length();
                // Page 1 gets the top card, which receives the whole response and picks the first
                // three entries itself, so the loop below starts at 3; on later pages every entry
                // becomes an item card.
                if (pageIndex == 1) {
                    if (length > 0) {
                        BookCommentActRankTopCard topCard = new BookCommentActRankTopCard(this, prefer);
                        topCard.fillData(data);
                        topCard.setEventListener(getEventListener());
                        cards.add(topCard);
                    }
                    //前三名已在顶部卡片中展示
                    if (length > 3){
                        for (int i = 3; i < length; i++) {
                            BaseCard itemCard = new BookCommentActRankItemCard(this, prefer);
                            itemCard.fillData(jSonArray.optJSONObject(i));
                            itemCard.setEventListener(getEventListener());
                            cards.add(itemCard);
                        }
                    }
                } else {
                    for (int i = 0; i < length; i++) {
                        BaseCard itemCard = new BookCommentActRankItemCard(this, prefer);
                        itemCard.fillData(jSonArray.optJSONObject(i));
                        itemCard.setEventListener(getEventListener());
                        cards.add(itemCard);
                    }
                }
            }
            // Stored after the cards are built; the cards read it through getActivityId only when
            // clicked, and optString leaves it empty when "cid" is missing.
            activityId = data.optString("cid");
        }
        setupRankInfo();  //这个主要是tab相关的信息
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * Parses tab info 23 into rankInfo only on the first call; later calls reuse it and just
     * update the prefer value and the action type chosen by rankType.
     */
    private void setupRankInfo(){
        try {
            if (rankInfo == null){
                JSONObject jsonObject = new JSONObject(TitleBarTabInfoGenerator.getInstance().getTabInfo(23));
                rankInfo = new PageRankInfo();
                rankInfo.parseData(jsonObject);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        PageRankInfo newRankInfo = rankInfo;
        newRankInfo.setPrefer(prefer);
        // rankType indexes the action tag list directly, so rank type 2 takes the third tag.
        newRankInfo.setActionType(newRankInfo.getActionTags().get(rankType).actionType);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForActRank.class;
    }

    @Override
    public boolean isFromServer() {
        return false;
    }

    /**
     * Maps 1 to month and 2 to total; 0 and any other value fall back to week.
     */
    private String getRankTypeName(int rankType){
        switch (rankType){
            case 1:
                return "month";
            case 2:
                return "total";
            case 0:
            default:
                return "week";
        }
    }

    protected NativeServerBookCommentActRankListPage() {
        super(null);
    }
}
