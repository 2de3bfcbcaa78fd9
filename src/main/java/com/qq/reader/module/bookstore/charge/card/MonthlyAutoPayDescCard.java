/*
 * Describes monthly auto-pay in a charge-page card that only inflates a fixed layout: it takes no
 * data from JSON and binds nothing when attached.
 */
package com.qq.reader.module.bookstore.charge.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class MonthlyAutoPayDescCard extends ChargeBaseCard {

    public MonthlyAutoPayDescCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.monthly_vip_autopay_desc_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        return true;
    }

    @Override
    public void attachView() {

    }
}
