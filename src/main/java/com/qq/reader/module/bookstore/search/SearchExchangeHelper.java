/*
 * Holds a card and request id that SearchExchangeResponseListener reads and resets; only this
 * class can construct it.
 */
package com.qq.reader.module.bookstore.search;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

public class SearchExchangeHelper {
    private final int maxCards = 200;
    private final int maxHistory = 200;
    BaseCard card;

    int requestId;

    private SearchExchangeHelper() {
    }
}
