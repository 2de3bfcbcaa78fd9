package com.ixlefen.pagebenchmark.callback;

/**
 * 页面状态回调
 */
public interface PageStatusCallback {
}
