package com.xx.pay;

/** Result of a balance request: the raw response body, or a failure. */
public interface IBalanceCallback {
    void onSuccess(String response);

    void onFailed();
}
