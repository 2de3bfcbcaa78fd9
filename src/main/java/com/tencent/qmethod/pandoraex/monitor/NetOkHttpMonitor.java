package com.tencent.qmethod.pandoraex.monitor;

import okhttp3.OkHttpClient;

/** Builds OkHttp clients with a recorder of the hosts they call. */
public class NetOkHttpMonitor {
    public static OkHttpClient inspectOkHttp(OkHttpClient.Builder builder) {
        builder.addInterceptor(chain -> {
            ApiCallRecorder.record("network", chain.request().url().host());
            return chain.proceed(chain.request());
        });
        return builder.build();
    }
}
