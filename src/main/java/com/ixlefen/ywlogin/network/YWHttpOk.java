/*
 * Keeps one lazily built OkHttpClient for the sign-in requests. Each added interceptor or DNS
 * change drops the cached client, and getClient rebuilds it on next use, so a change reaches only
 * calls made after it. All three methods lock the class, so building and changing the client never
 * interleave.
 */
package com.ixlefen.ywlogin.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.ixlefen.networking.http.ServerSetting;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/** The OkHttp client of the sign-in SDK, with the interceptors and DNS the app adds. */
public class YWHttpOk {

    private static final List<Interceptor> interceptors = new ArrayList<>();
    private static Dns dns;
    private static OkHttpClient client;

    public static synchronized void addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
            // Dropping the client makes the next getClient include this interceptor; a client
            // handed out earlier keeps its old chain.
            client = null;
        }
    }

    public static synchronized void setDns(Dns value) {
        dns = value;
        client = null;
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(ServerSetting.INTERCEPTOR);
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            // When dns is null, OkHttp's default DNS is used.
            if (dns != null) {
                builder.dns(dns);
            }
            client = builder.build();
        }
        return client;
    }
}
