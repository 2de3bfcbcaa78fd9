package com.qq.reader.ad.listener;

/**
 * Result of an ad handler's load: a failure with its message, or success (also when the handler
 * already holds unused ad data and needs no new request).
 */
public interface ADLoadListener {
    void onLoadFail(String msg);

    void onLoadSuccess();
}
