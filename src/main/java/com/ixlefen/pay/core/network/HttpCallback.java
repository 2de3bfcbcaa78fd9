package com.ixlefen.pay.core.network;

/** Told on the main thread when a pay server request has an answer (onSuccess) or failed (onError). */
public abstract class HttpCallback {

    public void onSuccess(HttpResp resp) {
    }

    public void onError(HttpResp resp) {
    }
}
