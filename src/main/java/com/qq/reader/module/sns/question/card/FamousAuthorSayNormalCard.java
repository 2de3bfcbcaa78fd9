package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * One question of the famous authors' question lists (the home page's list part and the second
 * page a card's "more" opens). fromType is the card type the list was opened from.
 */
public class FamousAuthorSayNormalCard extends FamousAuthorSayBaseCard {

    private int fromType;

    public FamousAuthorSayNormalCard(NativeBasePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
