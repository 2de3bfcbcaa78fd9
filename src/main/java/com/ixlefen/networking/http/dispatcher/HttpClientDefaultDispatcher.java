/*
 * Dispatcher with a single client: selectClient ignores the request and returns whatever
 * attachClient last stored, and newCall builds the call on that client. Until attachClient has
 * run, newCall throws a NullPointerException on the null client.
 */
package com.ixlefen.networking.http.dispatcher;

import androidx.annotation.NonNull;

import com.ixlefen.networking.http.HttpClientWrapper;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends every request through the one attached client.
 */
public class HttpClientDefaultDispatcher implements HttpClientWrapper.IClientDispatcher {

    private OkHttpClient client;

    @Override
    public OkHttpClient selectClient(@NonNull Request request) {
        return client;
    }

    @Override
    public void attachClient(@NonNull OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void reset() {
        // one client, no per-request state
    }

    @NonNull
    @Override
    public Call newCall(@NonNull Request request) {
        return selectClient(request).newCall(request);
    }
}
