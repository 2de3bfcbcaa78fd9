package com.qq.reader.module.sns.bookcomment.card;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Makes the cards of one entry of the comment square's stream ("streamList": its "style" and
 * "data"). A card's type is its style, as the square page looks its cards up by it: style 9 is the
 * author's audio answer (the card that takes the audio player's result, request 1006). Returns
 * null, never an empty list, when the style is unknown or fillData rejects the data.
 */
public class CommentSquareCardCreator {

    @Nullable
    public static List<BaseCard> createCards(NativeBasePage page, int style, JSONObject data) {
        List<BaseCard> cards = null;
        BaseCard card = null;
        switch (style) {
            case 9:
                card = new CommentSquareAuthorSayNewCard(page, style + "", 0);
                break;
            default:
                break;
        }
        if (null != card && data != null && card.fillData(data)) {
            cards = new ArrayList<>();
            cards.add(card);
        }
        return cards;
    }
}
