/*
 * Turns a top-area ctype of 13, 14 or 18 into one find-page card. It returns the card in a
 * one-element list when fillData accepts cardJson. Any other ctype or rejected data gives null,
 * and json is passed to none of these cards.
 */
package com.qq.reader.module.findpage.card.creator;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.card.FindPageTopAuthorSayNewCard;
import com.qq.reader.module.findpage.card.FindPageTopBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageTopLiveCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindPageTopCardCreator {
    @Nullable
    public static List<BaseCard> createCards(NativeBasePage page, int ctype, JSONObject cardJson, String json, int ctype2, int cnt) {
        List<BaseCard> cards = null;
        BaseCard card = null;
        switch (ctype) {
            case 13:
                card = new FindPageTopAuthorSayNewCard(page,ctype + "",0);
                break;
            case 14:
                // Only the comment card receives ctype2, cnt and the ctype read from cardJson.
                card = new FindPageTopBookCommentCard(page,ctype + "",1004,getCtype(cardJson),ctype2,cnt);
                break;
            case 18:
                card = new FindPageTopLiveCard(page,ctype + "");
                break;
            default:
                break;
        }

        if (null != card && card.fillData(cardJson)) {
            cards = new ArrayList<>();
            cards.add(card);
        }
        return cards;
    }

    /**
     * Falls back to 0 when cardJson is null or lacks a ctype key.
     */
    private static int getCtype(JSONObject cardJson){
        if (cardJson != null && cardJson.has("ctype")){
            return cardJson.optInt("ctype");
        }
        return 0;
    }
}
