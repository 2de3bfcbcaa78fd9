/*
 * Loads the page for one hot tag. It builds the request URL from the tag id and optional book id
 * in the bundle, then turns the server reply into cards: a header card on the first page and one
 * single-book card per entry in the reply's data array. buildRequestUrl must run before applyJson,
 * because it stores the tag id that applyJson copies into each book card. Page statistics are
 * reported under a fixed page name.
 */
package com.qq.reader.module.feed.subtab.recommend.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedHotTagSingleBookCardModel;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.feed.card.FeedHotTagTopCard;
import com.qq.reader.module.feed.card.FeedRecommendSingleBookCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfFeedHotTag extends NativeFixedServerPage {

    private String tagId;

    private String bookId;

    public NativeServerPageOfFeedHotTag(Bundle bundle) {
        super(bundle);
    }

    /**
     * Registers a card only when fillData accepts the JSON, so entries that fail to parse are
     * dropped rather than shown empty; cardMap is keyed by getType(), so a later card of the same
     * type replaces an earlier one there while both stay in cards.
     */
    private boolean addCard(BaseCard card, JSONObject item) {
        boolean bFill = card.fillData(item);
        if (bFill) {
            card.setEventListener(getEventListener());
            cards.add(card);
            cardMap.put(card.getType(), card);
            return true;
        }
        return false;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // Kept in fields because applyJson later tags every book card with tagId.
        tagId = bundle.getString("KEY_JUMP_PAGEDID");
        bookId = bundle.getString("bid");
        NativeAction action = new NativeAction(bundle);
        // For tag 12 and no book id the query is "?tagid=12"; with book 34 it becomes
        // "?tagid=12&bid=34". It is then joined to the base path by NativeAction.buildUrl.
        String url = "?tagid=" + tagId;
        if (!TextUtils.isEmpty(bookId)) {
            url += "&bid=" + bookId;
        }

        url =  action.buildUrl(OldServerUrl.BASE_URL + "select/getTagGatherSecondList", url);
        return url;
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        PageStatInfo statInfo = new PageStatInfo(bundle);
        // The pdid is set to an empty string, so statistics are grouped by the page name only.
        statInfo.setPageName("pn_label");
        statInfo.setPdid("");
        return statInfo;
    }

    @Override
    public void applyJson(JSONObject jsonData) {
        super.applyJson(jsonData);
        QRLogger.log(jsonData.toString());
        // A missing code counts as -1, so any reply without code 0 adds no cards.
        if (jsonData.optInt("code", -1) != 0)
            return;

        version = jsonData.optLong("pagestamp");
        JSONObject content = jsonData.optJSONObject("content");
        // Defaults to 1 when the bundle has no page index, so a first load gets the header card.
        long pageIndex = arguments.getLong("KEY_PAGEINDEX", 1);

        if (content != null) {
            // The header card is filled from the whole content object and only on page 1, so later
            // pages append book cards only.
            if (1 == pageIndex) {
                addCard(new FeedHotTagTopCard(this, ""), content);
            }
            JSONArray jsonArray = content.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    FeedRecommendSingleBookCard feedRecommendSingleBookCard =
                            new FeedRecommendSingleBookCard(this, "");
                    feedRecommendSingleBookCard.setTagId(tagId);
                    // The position is the index within this reply's data array, so it restarts at
                    // 0 on every page.
                    feedRecommendSingleBookCard.setPos(i);
                    feedRecommendSingleBookCard.bindViewModel(new FeedHotTagSingleBookCardModel());
                    addCard(feedRecommendSingleBookCard, item);
                }
            }
        }

    }


    @Override
    public void copyDataFrom(NativeServerPage page, boolean refresh) {

    }
}
