/*
 * Placeholder card for the no-reply tip: it accepts any JSON, binds nothing, and only supplies its
 * layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class BookClubNoReplyTipCard extends BaseEmptyCard {


    public BookClubNoReplyTipCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    /**
     * Never reads obj, so it returns true for any input.
     */
    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_no_reply_tip;
    }
}
