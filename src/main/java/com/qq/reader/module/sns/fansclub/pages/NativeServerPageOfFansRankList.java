/*
 * Builds a fan ranking page for one book and one rank tab. buildRequestUrl stores action_tag,
 * action_bid and the page index in fields that applyJson relies on, so it must run first. On page
 * 1, applyJson clears the cards, adds a top card built from the whole reply and the user's own
 * record, sets the third record aside, and adds item cards from index 3 on; later pages append
 * every record. onPageBound carries myUserInfo and the third record over from the earlier page.
 * refreshRecommendCards lets the top card recompose and, when it reports its last entry removed,
 * inserts the saved third record as the second card.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansRankItemCard;
import com.qq.reader.module.sns.fansclub.cards.FansRankTop3Card;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansRank;
import com.qq.reader.module.sns.fansclub.item.FansUserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfFansRankList extends NativeServerPage {
    private long bid;
    /**
     * Taken from CTYPE and given only to the top card.
     */
    private int fansType = 0;

    /**
     * 1 marks the first page, which rebuilds the list; defaults to 1.
     */
    private long pageIndex;

    /**
     * Set only when addMyRankCard actually inserts a card and reset at the start of
     * refreshRecommendCards; item cards are adjusted only while it is true.
     */
    boolean hasInsertedMyCard = false;
    private FansUserInfo myUserInfo;

    private String actionTag;
    /**
     * Record at index 2 of the first page, kept out of the item cards so it can be inserted later.
     */
    private JSONObject thirdRecord;


    public NativeServerPageOfFansRankList(Bundle bundle) {
        super(bundle);
        fansType = bundle.getInt("CTYPE", 0);
    }

    private void addRankItem(JSONObject jSONObject) {
        FansRankItemCard fansRankItemCard = new FansRankItemCard(this, "FansRankItemCard",actionTag);
        fansRankItemCard.fillData(jSONObject);
        fansRankItemCard.setEventListener(getEventListener());
        this.cards.add(fansRankItemCard);
    }

    /**
     * 将第三名的记录卡片插入到列表第二个位置
     */
    private void addMyRankCard() {
        try {
            if (thirdRecord != null) {
                FansRankItemCard itemcard = new FansRankItemCard(this, "FansRankItemCard",actionTag);
                itemcard.fillData(thirdRecord);
                itemcard.setEventListener(getEventListener());
                if(cards.size()>0){
                    cards.add(1,itemcard);
                    hasInsertedMyCard = true;
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        String ret;
        NativeAction nativeAction = new NativeAction(bundle);
        // Defaults are tag "0", bid 0, page 1; tag "1" with bid 42 gives the query "?rt=1&bid=42"
        // for FANS_RANK_URL.
        actionTag = bundle.getString("action_tag", "0");
        bid = bundle.getLong("action_bid", 0);
        pageIndex = bundle.getLong("KEY_PAGEINDEX", 1);
        ret = nativeAction.buildUrl(OldServerUrl.FansClubUrl.FANS_RANK_URL, "?"+ "rt=" + actionTag + "&bid=" + bid);
        return ret;

    }

    @Override
    public void onPageBound(NativeBasePage nativeBasePage) {
        super.onPageBound(nativeBasePage);
        // The cast requires the bound page to be of this same class.
        NativeServerPageOfFansRankList other = (NativeServerPageOfFansRankList) nativeBasePage;
        //沿用旧页面的myUserInfo和第三名记录
        myUserInfo = other.myUserInfo;
        thirdRecord = other.thirdRecord;

    }

    @Override
    public void applyJson(JSONObject jSONObject) {

        if (jSONObject != null) {
            JSONArray optJSONArray;
            JSONObject optJSONObject = jSONObject.optJSONObject("page");
            // A reply without a "page" object returns before loadRankTabs, while a null reply
            // still loads the tabs.
            if (optJSONObject == null) {
                return;
            }
            this.version = jSONObject.optLong("pagestamp");
            JSONObject optJSONObject2 = optJSONObject.optJSONObject("myRecord");
            // myUserInfo is replaced only when myRecord is present; otherwise the value from
            // earlier or from the bound page stays.
            if (optJSONObject2 != null) {
                myUserInfo = new FansUserInfo();
                myUserInfo.parseData(optJSONObject2);
                myUserInfo.updateEligible(actionTag);
            }
            // With 5 records on page 1, index 2 becomes thirdRecord and indexes 3 and 4 become
            // item cards; with fewer than 3 records neither happens.
            if (pageIndex == 1) {
                this.cards.clear();
                BaseCard fansRankUserTopCard = new FansRankTop3Card(this, "FansRankUserTopCard", bid,actionTag,myUserInfo,fansType);
                fansRankUserTopCard.fillData(jSONObject);
                fansRankUserTopCard.setEventListener(getEventListener());
                this.cards.add(fansRankUserTopCard);
            }
            if (!(optJSONObject == null || (optJSONArray = optJSONObject.optJSONArray("record")) == null)) {

                int length = optJSONArray.length();
                if (pageIndex == 1) {
                    if (length >= 3) {
                        thirdRecord = optJSONArray.optJSONObject(2);
                    }
                    if (length > 3) {
                        for (int i = 3; i < length; i++) {
                            addRankItem(optJSONArray.optJSONObject(i));
                        }
                    }
                } else {
                    for (int i2 = 0; i2 < length; i2++) {
                        addRankItem(optJSONArray.optJSONObject(i2));
                    }
                }
            }
        }
        loadRankTabs();
    }

    /**
     * Parses tab set 24 once per page instance and marks as selected the tab whose actionId equals
     * the action_tag argument. A parse failure is logged, leaves rankInfo null and skips
     * selection.
     */
    private void loadRankTabs() {
        try {
            if (this.rankInfo == null) {
                JSONObject jSONObject = new JSONObject(TitleBarTabInfoGenerator.getInstance().getTabInfo(24));
                this.rankInfo = new PageRankInfo();
                this.rankInfo.parseData(jSONObject);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        if (this.arguments != null && this.rankInfo != null) {
            String string = this.arguments.getString("action_tag");
            List<PageRankInfo.ActionTag> c = this.rankInfo.getActionTags();
            for (int i = 0; i < c.size(); i++) {
                PageRankInfo.ActionTag actionTag = c.get(i);
                if (actionTag != null) {
                    actionTag.selected = actionTag.actionId.equals(string);
                }
            }
        }
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    public FansUserInfo getMyUserInfo() {
        return myUserInfo;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansRank.class;
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    public Bundle getBundleArgs() {
        return arguments;
    }

    /**
     * Gives each top card that holds at least one user the new rank position. If its onLastRemoved
     * callback runs, the saved third record is inserted and hasInsertedMyCard turns true. Item
     * cards visited after that are then adjusted: the card with the user's own uid is removed, and
     * cards ranked ahead of the user get their index incremented.
     */
    public void refreshRecommendCards(final int rankPos) {
        hasInsertedMyCard = false;
        List<BaseCard> cards = getCards();
        if(cards != null && cards.size() > 0){
            for (int i = 0; i < cards.size(); i++) {
                BaseCard card = cards.get(i);
                if(card instanceof FansRankTop3Card){
                    FansRankTop3Card fansRankTop3Card = (FansRankTop3Card) card;
                    int topCount = fansRankTop3Card.getTopUserCount();
                    if(topCount > 0){
                        fansRankTop3Card.updateRankPosition(rankPos, new FansRankTop3Card.IRecommposeDataListener() {
                            @Override
                            public void onLastRemoved() {
                                addMyRankCard();
                            }
                            @Override
                            public void onRecomposeFailed() {

                            }
                        });

                    }
                }else if(card instanceof FansRankItemCard){
                    FansRankItemCard cardTemp = (FansRankItemCard) card;
                    FansUserInfo ui = cardTemp.getUserInfo();
                    if(ui != null && hasInsertedMyCard){
                        if(ui.getUid() == myUserInfo.getUid()){//把自己从list中移除
                            this.cards.remove(i);
                        }else if(ui.getDisplayRanking() < myUserInfo.getDisplayRanking()){
                            cardTemp.incrementIndex();
                        }
                    }
                }
            }

        }
    }
}
