package com.ixlefen.networking.http;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * The servers' address setting: off unless the system property {@code reader.server} names a base address
 * (scheme://host:port). While it is set, each request of the app's own HTTP clients goes to that address with
 * its path and query unchanged.
 */
public final class ServerSetting {
    public static final String PROPERTY = "reader.server";

    /** Interceptor of the app's OkHttp clients. */
    public static final Interceptor INTERCEPTOR = chain -> {
        HttpUrl url = rewrite(chain.request().url());
        return chain.proceed(url == chain.request().url() ? chain.request() : chain.request().newBuilder().url(url).build());
    };

    private ServerSetting() {
    }

    /** The address of a request while the setting is on, else the request's own. */
    public static HttpUrl rewrite(HttpUrl url) {
        String value = System.getProperty(PROPERTY);
        HttpUrl base = value == null || value.isEmpty() ? null : HttpUrl.parse(value);
        if (base == null || url == null) {
            return url;
        }
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /** The same for an address in text (clients on HttpURLConnection). */
    public static String rewrite(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : rewrite(parsed).toString();
    }
}
