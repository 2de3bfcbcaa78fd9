/*
 * Shows a fixed tip layout for a book that is off the shelves. parseData accepts any JSON, and
 * attachView binds nothing.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class BookOffShelvesTipCard extends BaseEmptyCard {

    public BookOffShelvesTipCard(NativeBasePage bindPage, String evenlistener) {
        super(bindPage, evenlistener);
        // The data state is set in the constructor, before any parse runs.
        mDataState = 1001;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Returns true for any input, so the card is always kept.
        return true;
    }
    @Override
    public void attachView() {
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_book_off_shelves_tip;
    }
}
