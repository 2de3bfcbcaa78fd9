package com.ixlefen.pay.core;

/** Done or not, for the pay-after-use order. */
public interface PaySimpleCallback {

    void onSuccess(String result);

    void onError(int code, String msg);
}
