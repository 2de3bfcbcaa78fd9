/*
 * Callbacks that report a font payment's success, failure or cancellation, each with its
 * FontPayResult.
 */
package com.qq.reader.cservice.buy.font;

public interface FontPayListener {
    void onPaySuccess(FontPayResult fontPayResult);

    void onPayFailed(FontPayResult fontPayResult);

    void onPayCancelled(FontPayResult fontPayResult);
}
