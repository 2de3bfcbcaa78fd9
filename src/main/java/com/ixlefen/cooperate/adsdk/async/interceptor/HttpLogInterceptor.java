/*
 * OkHttp interceptor that times each call from just before proceed until the response returns,
 * then logs method, url, status code and milliseconds at debug level and passes the response on
 * unchanged.
 */
package com.ixlefen.cooperate.adsdk.async.interceptor;

import com.ixlefen.cooperate.adsdk.log.AdLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each ad request's url, status and time taken.
 */
public class HttpLogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // A call that throws here propagates without a log line.
        Response response = chain.proceed(request);
        AdLog.debug("YWAD.Http", request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
