/*
 * Creates a topic card only for ctype 20, passing along the ctype found in cardJson. It returns
 * the card in a one-element list if fillData accepts cardJson; every other ctype or rejected data
 * yields null.
 */
package com.qq.reader.module.findpage.card.creator;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.card.FindNewTopicCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindPageTopicCardCreate {
    @Nullable
    public static List<BaseCard> createCards(NativeBasePage page, int ctype, JSONObject cardJson, String json, int ctype2, int cnt) {
        List<BaseCard> cards = null;
        BaseCard card = null;
        if (ctype == 20) {
            card = new FindNewTopicCard(page, ctype + "", getCtype(cardJson));
        }
        if (null != card && card.fillData(cardJson)) {
            cards = new ArrayList<BaseCard>();
            cards.add(card);
        }
        return cards;
    }

    /**
     * Yields 0 when cardJson is null or has no ctype key.
     */
    private static int getCtype(JSONObject cardJson) {
        if (cardJson != null && cardJson.has("ctype")) {
            return cardJson.optInt("ctype");
        }
        return 0;
    }
}
