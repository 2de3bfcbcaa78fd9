package com.qq.reader.wxtts.request.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Callback-based HTTP client; response bodies are delivered as raw streams.
 */
public interface IHttpClient {
    /**
     * 发起请求
     * @param url 请求地址
     * @param headers 请求头
     * @param callback 请求回调
     * @return 返回一个可以取消的任务
     * @throws IOException
     */
    NetTask request(String url, Map<String, String> headers, Callback<InputStream> callback) throws IOException;

    public interface Callback<T> {
        /**
         * The receiver owns the stream and must close it.
         */
        void onResponse(NetTask task,T response);
        void onError(String msg);
    }
}
