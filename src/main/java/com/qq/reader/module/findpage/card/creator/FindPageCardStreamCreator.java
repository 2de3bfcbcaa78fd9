/*
 * Builds one stream card for the find page from its ctype. The switch picks the card class, and
 * each card gets ctype as its string id plus the raw json; some also get ctype2, type, cnt and the
 * ctype read from cardJson. The card is kept only if fillData accepts cardJson, giving a
 * one-element list. An unknown ctype or rejected data returns null.
 */
package com.qq.reader.module.findpage.card.creator;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.card.FindPageAuthorSayNewCard;
import com.qq.reader.module.findpage.card.FindPageBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageFansClubEntranceCard;
import com.qq.reader.module.findpage.card.FindPageFundCard;
import com.qq.reader.module.findpage.card.FindPageHotCommentCard;
import com.qq.reader.module.findpage.card.FindPageOperateAdvCard;
import com.qq.reader.module.findpage.card.FindPageRecommentBookCommentCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindPageCardStreamCreator {
    @Nullable
    public static List<BaseCard> createCards(NativeBasePage page, int ctype, JSONObject cardJson, String json,
                                             int ctype2, String type, int cnt) {
        List< BaseCard > cards = null;
        BaseCard card = null;
        switch (ctype) {
            case 2:
                card = new FindPageFansClubEntranceCard(page, ctype + "", json);
                break;
            case 3:
                card = new FindPageAuthorSayNewCard(page, ctype + "", 0, json);
                break;
            case 4:
                // The ctype passed here is read from cardJson by getCtype, and it can differ from
                // the value switched on.
                card = new FindPageBookCommentCard(page, ctype + "", 1004, getCtype(cardJson), json, ctype2, type, cnt);
                break;
            case 5:
                card = new FindPageRecommentBookCommentCard(page, ctype + "", 1004, getCtype(cardJson), json, ctype2, type, cnt);
                break;
            case 6:
                card = new FindPageHotCommentCard(page, ctype + "", json, ctype2, type);
                break;
            case 7:
                card = new FindPageOperateAdvCard(page, ctype + "", json, ctype2);
                break;
            default:
                break;
            // Case 19 still matches even though it follows default, because Java selects a label
            // by value, not position.
            case 19:
                card = new FindPageFundCard(page, ctype + "", json, ctype2);
                break;
        }

        if (null != card && card.fillData(cardJson)) {
            cards = new ArrayList<>();
            cards.add(card);
        }
        return cards;
    }

    /**
     * Returns 0 when cardJson is null or has no ctype key; optInt also yields 0 for a value that
     * is not a number.
     */
    private static int getCtype(JSONObject cardJson) {
        if (cardJson != null && cardJson.has("ctype")) {
            return cardJson.optInt("ctype");
        }
        return 0;
    }
}
