/*
 * Placeholder card for an empty reply list: it inflates a fixed layout, binds no data and draws
 * nothing of its own.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class ReplyEmptyCard extends BaseEmptyCard {

    public ReplyEmptyCard(NativeBasePage adp, String cardId) {
        super(adp, cardId);
        setCardId(cardId);
        // The data state is fixed here because parseData never accepts data that could change it.
        mDataState = 1001;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        return false;
    }

    @Override
    public void attachView() {

    }
    
    @Override
    public int getResLayoutId() {
        return R.layout.reply_empty_card_layout;
    }
}
