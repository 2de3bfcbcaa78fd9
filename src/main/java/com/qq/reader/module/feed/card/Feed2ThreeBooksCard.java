/*
 * Card that parses "activityList" entries into ActivityItem objects and shows two of them, with
 * the random last slot disabled, an empty stat column and a refresh that does nothing.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.xx.reader.R;

import org.json.JSONObject;

public class Feed2ThreeBooksCard extends FeedCommonBaseCard {

    /**
     * Only the length (2) is used, as the display count; the entries stay zero.
     */
    private  int[] bookViewIds = new int[2];


    protected Feed2ThreeBooksCard() {
        // Built with no page, no name and index 0.
        super(null, null, 0, 0);
    }

    @Override
    protected Item createItem(int type, JSONObject json) {
        FeedShareBookFreeDrawCard.ActivityItem item = new FeedShareBookFreeDrawCard.ActivityItem();
        item.parseData(json);
        return item;
    }

    @Override
    protected int getDisplayCount() {
        return bookViewIds.length;
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        // Ignores the JSON, so every stat from this card uses an empty column.
        this.mCardStatInfo = new CardStatInfo("");
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    @Override
    protected String getListName() {
        return "activityList";
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_2_three_books;
    }

    /**
     * Refresh does nothing, so the content stays as first parsed.
     */
    @Override
    public void refresh() {

    }
}
