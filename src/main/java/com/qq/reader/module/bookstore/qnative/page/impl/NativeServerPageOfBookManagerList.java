/*
 * Shows one FansDynamicManagerCard4List per entry of the response's "list" array. The request URL
 * is built once in the constructor from the "bookrealid" and "CTYPE" arguments.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansDynamicManagerCard4List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfBookManagerList extends NativeFixedServerPage {
    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
    }

    public NativeServerPageOfBookManagerList(Bundle bundle) {
        super(bundle);
        this.url = OldServerUrl.BOOK_MANAGER_LIST_URL + "bid=" + bundle.getString("bookrealid") + "&ctype=" + bundle.getString("CTYPE");
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        super.applyJson(jSONObject);
        // "list" must be present, since its length is read directly; cards are appended after base
        // parsing, in response order.
        JSONArray optJSONArray = jSONObject.optJSONArray("list");
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            BaseCard fansDynamicManagerCard4List = new FansDynamicManagerCard4List(this, "FansDynamicManagerCard4List");
            // Every entry becomes a card with the event listener, whatever fillData returns.
            fansDynamicManagerCard4List.setEventListener(getEventListener());
            fansDynamicManagerCard4List.fillData(optJSONObject);
            this.cards.add(fansDynamicManagerCard4List);
        }
    }
}
