package com.qq.reader.ad.listener;

/** Failure of an ad handler's render into its container. */
public interface ADRenderListener {
    void onRenderFail(String msg);
}
