/*
 * Turns a JSON array of recommend-stream entries into cards, keeping their order and dropping each
 * entry that yields no card. Each entry is checked for the guess-you-like type first. Any other
 * entry goes to CardBuilder.build with its "style" and "data".
 */
package com.qq.reader.module.feed.data.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cards of the recommend stream. A "guess you like" entry carries
 * {"type": "GUESS_LIKE_COMMON"} and is filled from itself; the other entries are styled entries
 * of {@link CardBuilder}.
 */
public class FeedCardBuilder {

    /**
     * The value of an entry's "type" that selects the guess-you-like card.
     */
    public static final String TYPE_GUESS_LIKE = "GUESS_LIKE_COMMON";

    public static List<BaseCard> buildCards(NativeBasePage page, JSONArray array) {
        List<BaseCard> cards = new ArrayList<>();
        // A null array gives an empty list, never null.
        if (array == null) {
            return cards;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, so build returns null
            // and the entry is skipped.
            BaseCard card = build(page, array.optJSONObject(i));
            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Same as build.
     */
    public static BaseCard buildCard(NativeBasePage page, JSONObject json) {
        return build(page, json);
    }

    public static BaseCard build(NativeBasePage page, JSONObject json) {
        if (json == null) {
            return null;
        }
        if (TYPE_GUESS_LIKE.equals(json.optString("type"))) {
            BaseCard card = new FeedRecommendGuessLikeCard(page, TYPE_GUESS_LIKE);
            // The guess-you-like card is filled from the whole entry, not from a "data" object,
            // and is dropped when filling fails.
            return card.fillData(json) ? card : null;
        }
        return CardBuilder.build(page, json);
    }
}
