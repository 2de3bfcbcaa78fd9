/*
 * Holds the settings for one request created by Http.get and sends it asynchronously through
 * Http.enqueueWithTimeouts. It starts with no headers or interceptors and timeouts of 20000 and
 * 25000 ms.
 */
package com.ixlefen.networking.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;

public class HttpRequest implements IHttpRequest {

    @NonNull
    private String url;
    @NonNull
    private String method = "GET";

    @NonNull
    private HashMap<String, String> headers = new HashMap<>();

    @NonNull
    private List<Interceptor> interceptors = new ArrayList<>();
    @NonNull
    private List<Interceptor> networkInterceptors = new ArrayList<>();

    private long connectTimeout = 20000;
    private long readTimeout = 25000;

    @Nullable
    private String contentType;
    @Nullable
    private byte[] body;
    @Nullable
    private Call call;


    private HttpRequest() {
    }

    public void enqueue(Callback callback) throws Exception {
        // The returned Call is kept so the request can be cancelled later; each enqueue overwrites
        // it with the newest Call.
        call = Http.enqueueWithTimeouts(url, body, method, headers, contentType, interceptors, networkInterceptors, connectTimeout, readTimeout, callback);

    }

    HttpRequest(@NonNull String url, @NonNull String method) {
        this.method = method;
        this.url = url;
    }


}
