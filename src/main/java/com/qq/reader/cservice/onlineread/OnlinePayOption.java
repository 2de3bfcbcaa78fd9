package com.qq.reader.cservice.onlineread;

/**
 * The pay options of an online book's tag (OnlineTag.setAutoPay): AUTO_PAY buys the next chapters by itself.
 */
public class OnlinePayOption {

    public static final boolean AUTO_PAY = true;

}
