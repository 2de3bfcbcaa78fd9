package com.ixlefen.push.callback;

/**
 * Answer of the push registration: the push token, or the failure.
 */
public interface YWPushRegisterCallback {
    void onFailure(int type, String msg);

    void onSuccess(String ywToken);
}
