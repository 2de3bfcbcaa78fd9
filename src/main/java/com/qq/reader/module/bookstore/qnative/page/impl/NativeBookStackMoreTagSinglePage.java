/*
 * Wraps one element of the tag list in a page that holds a single StackMoreTagCard. applyJson
 * keeps the className and classId fields and fills the card from the same JSON object, without
 * calling the base applyJson.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.impl.StackMoreTagCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackNewTagCard;

import org.json.JSONObject;

public class NativeBookStackMoreTagSinglePage extends NativeCommonServerPage {
    public String className4;
    public String classId;

    public NativeBookStackMoreTagSinglePage(Bundle args) {
        super(args);
    }

    @Override
    public void copyDataFrom(NativeServerPage newpage, boolean replace) {

    }

    @Nullable
    @Override
    public Class getCardClass() {
        return null;
    }


    @Override
    public String buildRequestUrl(Bundle bundle) {
        return new NativeAction(bundle)
                .buildUrl(OldServerUrl.NATIVE_SERVER_URL, "allTags?");
    }

    @Override
    protected void parseExtra(JSONObject json, JSONObject data) {
    }

    @Override
    public void applyJson(JSONObject json) {
        className4 = json.optString("className");
        classId = json.optString("classId");

        // The card's type is named after StackNewTagCard, and that type becomes its key in
        // cardMap.
        StackMoreTagCard rankCard = new StackMoreTagCard(this, StackNewTagCard.class.getSimpleName());
        rankCard.fillData(json);
        rankCard.setPageKey("mActionId");
        // Nothing clears cards first, so each applyJson call adds one more card to the list.
        cards.add(rankCard);
        cardMap.put(rankCard.getType(), rankCard);
        // Set after the card is built, using the listener that the parent page assigned to this
        // page beforehand.
        rankCard.setEventListener(getEventListener());
    }


}
