package com.qq.reader.module.bookstore.charge.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * A card of the monthly charge (open VIP) page.
 */
public abstract class ChargeBaseCard extends BaseCard {

    public ChargeBaseCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);
    }
}
