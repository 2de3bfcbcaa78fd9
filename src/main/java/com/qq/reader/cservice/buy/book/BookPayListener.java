package com.qq.reader.cservice.buy.book;

/**
 * Told how the purchase of a whole book ended.
 */
public interface BookPayListener {

    void onPaySuccess(BookPayResult result);

    void onPayFailed(BookPayResult result);
}
