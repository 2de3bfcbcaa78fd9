/*
 * Sends HTTP requests through one shared OkHttp client with a 15-second connect timeout and a
 * 30-second read timeout. request and post run asynchronously on OkHttp's dispatcher threads. Each
 * wraps its Call in an OkHttpNetTask that it returns at once, and later passes the caller's
 * callback either that task with the body or an error message. downloadBytes instead blocks the
 * calling thread. All three treat a non-2xx status or a missing body as failure, and request and
 * post report it as "http " plus the status code.
 */
package com.qq.reader.wxtts.request.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp client of the TTS module: streamed GETs, JSON POSTs and plain byte downloads.
 */
public class YwHttpClient implements IHttpClient {
    /**
     * Content type of every post body; because the charset is given, the JSON string is encoded as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by every instance, so all calls reuse the same connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Starts a request for url and adds each header whose key and value are both non-null; a null
     * map adds none, and header() replaces any earlier value of the same name.
     */
    private static Request.Builder builder(String url, Map<String, String> headers) {
        Request.Builder b = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    b.header(e.getKey(), e.getValue());
                }
            }
        }
        return b;
    }

    @Override
    public NetTask request(String url, Map<String, String> headers, final Callback<InputStream> callback) throws IOException {
        Call call = CLIENT.newCall(builder(url, headers).build());
        // Created before enqueue so the same task can be returned to the caller now and handed to
        // the success callback later.
        final OkHttpNetTask task = new OkHttpNetTask(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                ResponseBody body = response.body();
                // On failure the response is closed here. On success it stays open, because the
                // byte stream read from it belongs to the callback, which must close it to free
                // the connection.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    callback.onError("http " + response.code());
                    return;
                }
                callback.onResponse(task, body.byteStream());
            }
        });
        return task;
    }

    public NetTask post(String url, String json, Map<String, String> headers, final Callback<String> callback) {
        // The body is the json string exactly as given, sent as application/json.
        Call call = CLIENT.newCall(builder(url, headers).post(RequestBody.create(JSON, json)).build());
        final OkHttpNetTask task = new OkHttpNetTask(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the response on every path, after body.string() has
                // read the whole body into memory.
                try (Response r = response) {
                    ResponseBody body = r.body();
                    if (!r.isSuccessful() || body == null) {
                        callback.onError("http " + r.code());
                        return;
                    }
                    callback.onResponse(task, body.string());
                } catch (IOException e) {
                    callback.onError(e.getMessage());
                }
            }
        });
        return task;
    }

    /** Synchronous download; null when the server answers with an error. */
    public byte[] downloadBytes(String url) throws IOException {
        // execute() runs on the caller's thread, so this cannot be called on Android's main
        // thread. A transport failure throws IOException, while an error status returns null.
        try (Response r = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = r.body();
            if (!r.isSuccessful() || body == null) {
                return null;
            }
            // Reads the whole body into memory before the response is closed.
            return body.bytes();
        }
    }
}
