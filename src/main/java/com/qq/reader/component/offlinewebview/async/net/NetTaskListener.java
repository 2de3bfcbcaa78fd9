package com.qq.reader.component.offlinewebview.async.net;

/**
 * Receives a request's outcome: the result string on success, or the exception on failure.
 */
public interface NetTaskListener {

    /**
     * 请求成功
     *
     * @param result 返回结果
     */
    void onSuccess(String result);

    /**
     * 请求失败
     *
     * @param exception 异常消息
     */
    void onError(Exception exception);
}
