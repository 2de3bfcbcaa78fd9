package com.xx.pay.youngermode;

/**
 * Outcome of a younger-mode check: pass, restricted with a server message, or error.
 */
public interface IYoungerModeCallBack {

    void onPass();

    void onRestricted(String msg);

    void onError();
}
