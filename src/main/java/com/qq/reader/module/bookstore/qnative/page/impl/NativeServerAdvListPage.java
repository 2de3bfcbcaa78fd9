/*
 * After the base page applies the JSON, appends one list card for each name in the
 * URL_BUILD_PERE_ADVS argument that has an entry in the response's ads object. These cards follow
 * the base cards in argument order, and each is registered in cardMap by its card id.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4ListenTopicList;

import org.json.JSONObject;

/**
 * 系列列表页
 */
public class NativeServerAdvListPage extends NativeServerPage {

    public NativeServerAdvListPage(Bundle mBundle) {
        super(mBundle);
    }

    @Override
    public void applyJson(JSONObject json){
        super.applyJson(json);
        JSONObject ads = json.optJSONObject("ads");
        if (ads != null) {
            String serieslist = arguments.getString("URL_BUILD_PERE_ADVS");
            // The argument is a comma-separated list of names, e.g. "a,,b". Empty pieces are
            // skipped, and names missing from ads add no card.
            String[] listNames = serieslist.split(",");
            for (String listName : listNames) {
                if (listName != null && listName.length() > 0) {
                    JSONObject ops = ads.optJSONObject(listName);
                    if (ops != null) {
                        BaseCard advCard = new ListCard4ListenTopicList(this, listName);
                        // The listener is set before fillData, so the card already has it while
                        // being filled.
                        advCard.setEventListener(getEventListener());
                        advCard.fillData(ops);
                        cards.add(advCard);
                        cardMap.put(advCard.getCardId(), advCard);
                    }
                }
            }
        }
    }
}
