/*
 * Placeholder card with no data or binding: parseData accepts any JSON and reports success,
 * attachView does nothing, and the layout is the banner layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class DefaultCard extends BaseCard{

    public DefaultCard(NativeBasePage ownerPage, String cardId) {
        super(ownerPage, cardId);
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_adv_banner;
    }

    @Override
    public void attachView() {

    }
}
