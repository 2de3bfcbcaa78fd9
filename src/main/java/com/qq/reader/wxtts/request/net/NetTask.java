/*
 * Handle for a started request that can be cancelled and queried.
 */
package com.qq.reader.wxtts.request.net;

public interface NetTask {
    /**
     * 是否被取消
     * @return
     */
    boolean isCancelled();
    void cancel();
}
