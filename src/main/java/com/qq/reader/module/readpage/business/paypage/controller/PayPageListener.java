package com.qq.reader.module.readpage.business.paypage.controller;

import com.qq.reader.module.readpage.business.paypage.PayEvent;

/**
 * What a chapter's pay page asks of the reader screen that shows it: charge, buy, download, log in, open
 * VIP, the pay actions chosen on the page, and the word that the page's pay state changed.
 */
public interface PayPageListener {

    /** Charges book coins; chargeAt names the place the charge starts from. */
    void charge(String chargeAt);

    /** Opens the batch-buy view with the welfare (discount) offer. */
    void showWelfareBuyView();

    /** Downloads (or reopens) the chapter behind the page after it is paid or free. */
    void downloadChapter();

    /** The book is serialised and the next chapter is not out yet. */
    void onSerial();

    /** The page's login button: the login type chosen and whether the user is logged in. */
    void onLogin(String type, boolean isLogin, boolean isAutoSelected);

    void onOpenVip();

    /** A pay-page action by its event id (10014, 10034, 10036, 10037, ...). */
    void onPayPageEvent(int eventId);

    /** A pay action that carries its data (unlock by an ad, buy at a price). */
    void onPayByAd(PayEvent event);

    /** Buys the page's chapter; makeupBuy also buys chapters missed before it. */
    void purchaseChapter(boolean makeupBuy);

    /** The page's pay state changed; the screen redraws and recounts. */
    void payPageStatusChanged();

    /** The price in book coins of the chapters not yet bought. */
    int calculateUnBuyChapterPrice();

    /** Takes the gift the page offers without a tap. */
    void autoObtainGift();
}
