/*
 * Card with no layout of its own (resource id -1) and an empty attachView, so it shows nothing by
 * itself. parseData simply returns whatever FeedBaseCard's parsing decides, so the base class
 * alone decides whether the card is kept.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import org.json.JSONObject;

public class FeedResidentColumnCard extends FeedBaseCard {

    public FeedResidentColumnCard(NativeBasePage nativeBasePage, String id) {
        super(nativeBasePage, id);
    }

    @Override
    public int getResLayoutId() {
        return -1;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return super.parseData(jsonObject);
    }

    @Override
    public void attachView() {

    }
}
