/*
 * Builds the month-area bookstore page from a server response. The request URL carries a prefer
 * value taken from the KEY_ACTIONTAG argument, and applyJson turns the reply into an ordered card
 * list. Each dataList entry names its card class through a "cd-var" style string. Cards that
 * accept their data are appended to cards and registered in cardMap, which is where
 * refreshUserInfoCard and updateUserInfoCard look up the user-info banner card. onPrepare loads
 * rank tab info and marks the tag that matches the same argument as selected. setTopOffset and
 * exposeCards act on cards that already exist, so they only have an effect after applyJson.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea2ItemCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaBookPackCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthTabUserInfoAndBannerCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.feed.card.Feed1PlusHor4BookCard;
import com.qq.reader.module.feed.card.Feed1PlusHor4BookCardWithChangeByNet;
import com.qq.reader.module.feed.card.Feed1PlusHor4BookCard_3;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedBottomBlankCard;
import com.qq.reader.module.feed.card.FeedEntranceCard;
import com.qq.reader.module.feed.card.FeedFirstColumn3VerListCard;
import com.qq.reader.module.feed.card.FeedHor4BookCard;
import com.qq.reader.module.feed.card.FeedHotSlideTagCard;
import com.qq.reader.module.feed.card.FeedHotTagCard;
import com.qq.reader.module.feed.card.FeedMultiTabGrid5x2HorBookUnitCard;
import com.qq.reader.module.feed.card.FeedPublish2BigPict4Card;
import com.qq.reader.module.feed.card.FeedPublish2BigPictCard;
import com.qq.reader.module.feed.card.FeedVIPReceiveBookCard;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerMonthAreaPage extends NativeCommonServerPage {
    /**
     * Starts true and stays true when the response has no adInfo; once adInfo is present it is set
     * from whether adInfo.bannerAd.dataList has at least one entry.
     */
    public boolean hasBannerAd = true;
    private Boolean pendingRefresh = Boolean.valueOf(false);
    private boolean hasTopOffset = false;
    /**
     * Top margin of 45dp, converted to pixels once when the class loads; applyTopOffset uses
     * either this or 0.
     */
    public static final int topOffsetSize = YWCommonUtil.dpToPx(45f);
    /**
     * Sent as prefer= in the request: 1, 2 or 3 from the action tag. An unmatched tag keeps the
     * previous value, which is 0 on a fresh page.
     */
    int preferType;
    private BaseCard currentCard = null;

    public NativeServerMonthAreaPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Adds the user-info and banner card, filled from the whole response rather than just adInfo.
     * Returns false when there is no adInfo or when the card rejects the data.
     */
    private boolean addAdBannerCard(JSONObject data) {
        JSONObject adObject = data.optJSONObject("adInfo");
        if (adObject == null) {
            return false;
        }
        // Reset before the check, so an adInfo without a non-empty bannerAd.dataList ends with
        // hasBannerAd false.
        hasBannerAd = false;
        JSONObject bannerAd = adObject.optJSONObject("bannerAd");
        if (bannerAd != null) {
            JSONArray dataList = bannerAd.optJSONArray("dataList");
            if (dataList != null && dataList.length() > 0) {
                hasBannerAd = true;
            }
        }
        MonthTabUserInfoAndBannerCard baseCard = new MonthTabUserInfoAndBannerCard(this);
        baseCard.setEventListener(getEventListener());
        if (baseCard.fillData(data)) {
            cards.add(baseCard);
            cardMap.put(baseCard.getType(), baseCard);
            return true;
        }
        return false;
    }

    /**
     * Appends a card only if data is non-null and the card's fillData accepts it. A rejected card
     * never gets the event listener and is never listed.
     */
    private boolean addCard(BaseCard card, JSONObject data) {
        if (data == null || card == null || !card.fillData(data))
            return false;
        card.setEventListener(getEventListener());
        cards.add(card);
        cardMap.put(card.getType(), card);
        return true;
    }

    /**
     * Same as addCard but inserts at index, which must lie between 0 and cards.size() inclusive
     * for the list insert to succeed.
     */
    private boolean addCardAt(BaseCard card, JSONObject data, int index) {
        if (data == null || card == null || !card.fillData(data))
            return false;
        card.setEventListener(getEventListener());
        cards.add(index, card);
        cardMap.put(card.getType(), card);
        return true;
    }

    /**
     * Parses the title-bar tab info for index 9 into a PageRankInfo and marks as selected only the
     * action tag equal to KEY_ACTIONTAG. For example, tag "monthareagirl" selects that entry and
     * deselects the rest. Any exception leaves the current rankInfo as it was.
     */
    private void loadRankInfo() {
        try {
            JSONObject jb = new JSONObject(
                    TitleBarTabInfoGenerator.getInstance().getTabInfo(9));
            PageRankInfo rankInfo = new PageRankInfo();
            rankInfo.parseData(jb);
            if(arguments != null){
                String tag = arguments.getString("KEY_ACTIONTAG");
                List<PageRankInfo.ActionTag> actionTags = rankInfo.getActionTags();
                for(int i = 0; i < actionTags.size(); i++){
                    PageRankInfo.ActionTag at = actionTags.get(i);
                    if(at != null){
                        at.selected = at.tag.equals(tag);
                    }
                }
            }
            // Assigned only after parsing and selection have finished, so a failure partway
            // through never leaves a half-set rankInfo on the page.
            this.rankInfo = rankInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touches only the last card in the list, and only if it is a MonthAreaBaseCard; every other
     * card keeps its margin.
     */
    private void applyTopOffset() {
        int index = cards.size() - 1;
        if (index < 0) {
            return;
        }
        BaseCard card = cards.get(index);
        if (card instanceof MonthAreaBaseCard) {
            ((MonthAreaBaseCard) card).setTopMargin(hasTopOffset ? topOffsetSize : 0);
        }
    }


    /**
     * Starts banner scrolling on the card stored under "MonthAreaUserInfoCard"; does nothing while
     * no such card is registered.
     */
    public void refreshUserInfoCard() {
        MonthTabUserInfoAndBannerCard card = (MonthTabUserInfoAndBannerCard) this.cardMap.get("MonthAreaUserInfoCard");
        if (card == null) {
            return;
        }
            card.startBannerScroll();
    }


    /**
     * Counterpart of refreshUserInfoCard: stops the same card's banner scroll, and is again a
     * no-op if the card is absent.
     */
    public void updateUserInfoCard() {
        MonthTabUserInfoAndBannerCard card = (MonthTabUserInfoAndBannerCard) this.cardMap.get("MonthAreaUserInfoCard");
        if (card == null) {
            return;
        }
            card.stopBannerScroll();
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        return new PageStatInfo(bundle);
    }

    @Override
    protected void handleConfigData(JSONObject config, JSONObject json) {
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public boolean needsLoadMore() {
        return true;
    }

    @Override
    public void onPrepare(String key) {
        super.onPrepare(key);
        // Runs after the base preparation, so the rank info is rebuilt on every prepare.
        loadRankInfo();
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // Maps the action tag to preferType and appends it to the base URL. For example,
        // "monthareapub" gives BASE_URL + "?prefer=3".
        String tag = bundle.getString("KEY_ACTIONTAG");
        if ("monthareaboy".equals(tag)) {
            preferType = 1;
        } else if ("monthareagirl".equals(tag)) {
            preferType = 2;
        } else if ("monthareapub".equals(tag)) {
            preferType = 3;
        }
        return OldServerUrl.MonthAreaUrl.BASE_URL + "?prefer=" + preferType;
    }

    @Override
    public void copyDataFrom(NativeServerPage other, boolean isMerge) {
    }

    @Override
    public Class getFragmentClass() {
        return null;
    }

    @Override
    public void onPageBound(NativeBasePage page) {
        super.onPageBound(page);
    }

    @Override
    public void applyJson(JSONObject json) {
        // The base class handles the response first. Cards are built here only when code is 0; a
        // missing code counts as -1 and builds nothing.
        super.applyJson(json);
        int code = json.optInt("code", -1);
        if (code != 0) {
            return;
        } else {
            // When accepted, the ad banner card is added before any dataList card and so comes
            // first.
            addAdBannerCard(json);

            JSONArray dataList = json.optJSONArray("dataList");
            int vipType = json.optInt("vipType");
            int len = dataList.length();
            for (int i = 0; i < len; i++)
                try {
                    JSONObject item = dataList.getJSONObject(i);
                    JSONObject data = item.optJSONObject("data");
                    if (data == null) {
                        continue;
                    }
                    String style = item.optString("style");
                    if (TextUtils.isEmpty(style)) {
                        continue;
                    }
                    // style has the form "cd-var[-vipRead]" and missing parts default to 1. For
                    // example, "4" gives cd 4 and var 1, while "2-3" gives cd 2 and var 3, which
                    // selects Feed1PlusHor4BookCard_3.
                    String[] split = style.split("-");
                    int cd = Integer.parseInt(split[0]);
                    int var = 1;
                    if (split.length > 1) {
                        var = Integer.parseInt(split[1]);
                    }
                    int vipRead = 1;
                    if (split.length > 2) {
                        vipRead = Integer.parseInt(split[2]);
                    }
                    BaseCard card = null;
                    // Combinations with no branch, such as "11-5", "14-3" or any unlisted cd,
                    // leave card null, and the entry is skipped.
                    switch (cd) {
                        case 2:
                            switch (var) {
                                case 2:
                                    card = new Feed1PlusHor4BookCardWithChangeByNet(this, cd, var);
                                    break;
                                case 3:
                                    card = new Feed1PlusHor4BookCard_3(this, cd, var);
                                    break;
                                default:
                                    card = new Feed1PlusHor4BookCard(this, cd, var);
                                    break;
                            }
                            break;
                        case 3:
                            card = new FeedHor4BookCard(this, cd, var);
                            break;
                        case 4:
                            switch (var) {
                                case 10:
                                case 9:
                                    card = new FeedVIPReceiveBookCard(this, cd, var);
                                    break;
                                default:
                                    card = new FeedFirstColumn3VerListCard(this, cd, var);
                                    break;
                            }
                            break;
                        case 11:
                            switch (var) {
                                case 1:
                                    //两图卡片
                                    card = new FeedPublish2BigPictCard(this, cd, var);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    //4图卡片
                                    card = new FeedPublish2BigPict4Card(this, cd, var);
                                    break;
                            }
                            break;
                        case 14:
                            switch (var) {
                                case 1:
                                    card = new FeedHotSlideTagCard(this, cd, var);
                                    break;
                                case 2:
                                    card = new FeedHotTagCard(this, cd, var);
                                    break;
                            }
                            break;
                        case 16:
                            card = new FeedBannerCard(this, cd, var);
                            break;

                        case 17:
                            card = new FeedEntranceCard(this, cd, var);
                            break;
                        case 20:
                            card = new FeedMultiTabGrid5x2HorBookUnitCard(this, cd, var);
                            break;
                        case 25:
                            card = new MonthAreaBookPackCard(this);
                            break;
                        default:
                            break;
                    }
                    if (card != null) {
                        addCard(card, data);
                    }


                } catch (JSONException e) {
                    // A dataList element that is not a JSON object is logged; only that element is
                    // skipped and the loop carries on.
                    e.printStackTrace();
                }
            JSONObject activityInfo = json.optJSONObject("activityInfo");
            MonthArea2ItemCard card = new MonthArea2ItemCard(this);
            // Goes in after the first two cards, or at the end when there are fewer. With no
            // "activityInfo", or data the card rejects, nothing is inserted.
            addCardAt(card, activityInfo, Math.min(2, cards.size()));

            //添加底部留白卡片
            FeedBottomBlankCard bottomBlankCard = new FeedBottomBlankCard(this, 50);
            // Also takes activityInfo as its data, so without activityInfo no bottom blank card is
            // added either. When it is added, it goes after every card built so far.
            addCard(bottomBlankCard, activityInfo);
        }
    }
    public String getActionTag(){
        return arguments.getString("KEY_ACTIONTAG");
    }

    public boolean isTopOffset() {
        return hasTopOffset;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /** Whether the page is shown to the user: its banner card plays and reports exposure only then. */
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * 动态曝光
     *
     * @param start 开始下标
     * @param end 结束下标
     */
    public void exposeCards(int start, int end) {
        // The page stat is reported on every call, even when there are no cards.
        this.reportStat();
        if (this.cards == null)
            return;
        int len = this.cards.size();
        // end is inclusive and the range is clipped to the list. For example, start 1 and end 10
        // with four cards exposes indices 1 to 3.
        for (int i = start; (i < len) && (i <= end); i++) {
            BaseCard card = this.cards.get(i);
            card.cardExposure();
        }
    }

    /**
     * Stores the flag and reapplies it at once to the current last card; cards added later are not
     * adjusted by this call.
     */
    public void setTopOffset(boolean topOffset) {
        hasTopOffset = topOffset;
        applyTopOffset();
    }
}
