package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardFactory;
import com.qq.reader.module.bookstore.qnative.page.NativeBaseLocalPage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page built on the device from a card configuration: the page's JSON holds, under the page's
 * JSON key, the array of its cards (each entry's "type" names the card, "key" its key in the card
 * map, else the type). The cards are built from that array (buildCards) and the array is what the
 * page writes as its cards.
 */
public class NativeLocalGeneralPage extends NativeBaseLocalPage {

    /** The key under which the page's JSON holds its card configuration (the page name). */
    protected String jsonKey;

    /** The card configuration the cards were last built from. */
    private String cardsConfig;

    public NativeLocalGeneralPage(Bundle bundle, String jsonKey) {
        super(bundle);
        this.jsonKey = jsonKey;
        pageKey = jsonKey != null ? jsonKey : getClass().getName();
        if (bundle != null) {
            statInfo = createStatInfo(bundle);
        }
    }

    @Override
    protected void fillData(JSONObject outerJson) {
        JSONArray cardsJson = outerJson.optJSONArray(jsonKey);
        if (cardsJson == null) {
            return;
        }
        cardsConfig = cardsJson.toString();
        cards.clear();
        cardMap.clear();
        buildCards(cardsConfig);
    }

    /** Builds the page's cards from the card configuration (a JSON array). */
    public void buildCards(String jsonStr) {
        try {
            JSONArray cardsJson = new JSONArray(jsonStr);
            for (int i = 0; i < cardsJson.length(); i++) {
                JSONObject cardJson = cardsJson.getJSONObject(i);
                String type = cardJson.optString("type");
                BaseCard card = CardFactory.getInstance().createCard(this, getPageType(), type,
                        cardJson.optString("key", type));
                card.setEventListener(getEventListener());
                card.build(cardJson);
                cards.add(card);
                cardMap.put(card.getType(), card);
            }
        } catch (Exception e) {
            Log.errorWithException("Native", "page build error!", e);
        }
    }

    /** The page's kind as its cards' page cache key: the hash of its JSON key. */
    public int getPageType() {
        return getKeyHash();
    }

    /** Whether the page is a board of a single rank. */
    public boolean isSingleRank() {
        return false;
    }

    @Override
    public String serializeCards(List<BaseCard> cardDataList) {
        if (cardsConfig == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(jsonKey, new JSONArray(cardsConfig));
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
