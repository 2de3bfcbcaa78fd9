package com.qq.reader.ad.callback;

/**
 * The server's answer to an ad request: success with the message to show, or failure with its
 * message (either may be empty).
 */
public interface AdRequestCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
