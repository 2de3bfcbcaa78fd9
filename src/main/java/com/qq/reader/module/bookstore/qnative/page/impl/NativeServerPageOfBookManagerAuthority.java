/*
 * Builds a grouped card list for a book. The constructor fixes the URL from the "bookrealid" and
 * "CTYPE" arguments. applyJson turns each group of the "list" array into a label card, followed by
 * one FansManagerAuthorityCard per entry in that group's "items" array.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansManagerAuthorityCard;
import com.qq.reader.module.sns.fansclub.cards.FansManagerAuthorityLabelCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfBookManagerAuthority extends NativeFixedServerPage {
    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
    }

    public NativeServerPageOfBookManagerAuthority(Bundle bundle) {
        super(bundle);
        // A missing argument is concatenated as the text "null".
        this.url = OldServerUrl.BOOK_MANAGER_AUTHORITY_URL + "bid=" + bundle.getString("bookrealid") + "&ctype=" + bundle.getString("CTYPE");
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // Base parsing runs first; the cards below are appended after it.
        super.applyJson(jSONObject);
        // The response must contain "list", and each group an "items" array, because both loops
        // read their lengths directly.
        JSONArray optJSONArray = jSONObject.optJSONArray("list");
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            BaseCard fansManagerAuthorityLabelCard = new FansManagerAuthorityLabelCard(this, "FansManagerAuthorityLabelCard");
            // A label card is added only when fillData accepts the group, but the group's items
            // are added either way.
            if (fansManagerAuthorityLabelCard.fillData(optJSONObject)) {
                this.cards.add(fansManagerAuthorityLabelCard);
            }
            JSONArray optJSONArray2 = optJSONObject.optJSONArray("items");
            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                JSONObject optJSONObject2 = optJSONArray2.optJSONObject(i2);
                BaseCard fansManagerAuthorityCard = new FansManagerAuthorityCard(this, "FansManagerAuthorityCard");
                fansManagerAuthorityCard.fillData(optJSONObject2);
                // Only item cards get the event listener; label cards do not.
                fansManagerAuthorityCard.setEventListener(getEventListener());
                this.cards.add(fansManagerAuthorityCard);
            }
        }
    }
}
