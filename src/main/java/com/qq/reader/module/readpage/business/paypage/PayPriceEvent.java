package com.qq.reader.module.readpage.business.paypage;

import android.os.Handler;
import android.os.Message;

/**
 * The pay page's "buy this chapter at this price" action (event 10033): the price in book coins that the
 * reader screen compares with the balance before it buys or charges.
 */
public class PayPriceEvent extends PayEvent {

    /** The event id of a chapter buy at a price. */
    public static final int EVENT_ID = 10033;

    /** The message that asks the reader screen's handler to buy the chapter of the pay page in its obj. */
    public static final int MESSAGE_PURCHASE_CHAPTER = 1212;

    private final int price;

    public PayPriceEvent(int price) {
        super(EVENT_ID, String.valueOf(price));
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Starts the purchase of one chapter once the balance covers the price: the pay page is pointed at the book
     * and chapter and handed to the reader's handler as message 1212, the same message the page's own buy
     * button sends. Nothing is sent without a handler or a pay page.
     */
    public static void startPay(Handler handler, long bookId, long chapterId, PayPage payPage) {
        if (handler == null || payPage == null) {
            return;
        }
        payPage.setBookId(bookId);
        payPage.getPayInfo().setChapterId((int) chapterId);
        Message message = Message.obtain(handler, MESSAGE_PURCHASE_CHAPTER, payPage);
        handler.sendMessage(message);
    }
}
