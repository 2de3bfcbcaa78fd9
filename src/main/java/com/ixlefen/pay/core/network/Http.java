/*
 * Sends pay server requests asynchronously through one shared OkHttp client with 15-second connect
 * and read timeouts. Each request carries the account cookie from HttpCookie, and the wrapped
 * HttpResp is handed to the callback on the main thread. post sends a form body, and get
 * re-encodes the URL's query first.
 */
package com.ixlefen.pay.core.network;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlefen.networking.http.ServerSetting;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends a pay server request in the background and answers on the main thread. */
public class Http {

    /**
     * This single client is shared by every Http instance, so its connection pool and interceptor
     * are shared too.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(ServerSetting.INTERCEPTOR)
            .build();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public void post(Context context, String url, ContentValues values, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (values != null) {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                // A null value goes out as an empty string, and any other value as its
                // String.valueOf text; for example, an Integer 5 becomes "5".
                form.add(key, value == null ? "" : String.valueOf(value));
            }
        }
        enqueue(new Request.Builder().url(url).post(form.build()), callback);
    }

    public void get(Context context, String url, HttpCallback callback) {
        // the query's values go out percent-encoded (the activity config's extParam is a JSON text)
        HttpUrl parsed = HttpUrl.get(url);
        // The query is cleared and rebuilt pair by pair so that addQueryParameter percent-encodes
        // each decoded value. HttpUrl.get throws on a malformed URL before anything is queued.
        HttpUrl.Builder encoded = parsed.newBuilder().query(null);
        for (int i = 0; i < parsed.querySize(); i++) {
            encoded.addQueryParameter(parsed.queryParameterName(i), parsed.queryParameterValue(i));
        }
        enqueue(new Request.Builder().url(encoded.build()).get(), callback);
    }

    private void enqueue(Request.Builder builder, final HttpCallback callback) {
        String cookie = HttpCookie.getInstance().getCookie();
        // No Cookie header is sent until an account key is set, because getCookie returns an empty
        // string before that.
        if (cookie.length() > 0) {
            builder.header("Cookie", cookie);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure has no HTTP status, so it is reported as code -1 with the
                // exception's message.
                final HttpResp resp = new HttpResp(-1, null, e.getMessage());
                // Both outcomes are posted to the main thread, and a null callback is allowed: the
                // request is then sent and its answer dropped.
                main.post(() -> {
                    if (callback != null) {
                        callback.onError(resp);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully on OkHttp's thread and the response is closed before
                // switching threads. Non-2xx statuses still reach onSuccess, so callers must check
                // HttpResp.isSuccess.
                String body = response.body() != null ? response.body().string() : null;
                final HttpResp resp = new HttpResp(response.code(), body, response.message());
                response.close();
                main.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(resp);
                    }
                });
            }
        });
    }
}
