/*
 * Builds one OkHttp request (a form POST, a JSON POST or a GET) and runs it synchronously with the
 * shared YWHttpOk client, so the calling thread blocks until the request ends. Each outcome comes
 * back as a YWHttpResponse rather than as a thrown exception.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;

/** Sends one sign-in request (form POST or GET), on the calling thread. */
public class YWHttp {

    public YWHttpResponse post(String url, ContentValues params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // A null value is sent as an empty field rather than dropped, so the key still
                // reaches the server.
                form.add(key, value == null ? "" : String.valueOf(value));
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    /** Posts the JSON object as the request body (application/json). */
    public YWHttpResponse post(String url, JSONObject json) {
        // A null object is sent as "{}".
        RequestBody body = RequestBody.create(json == null ? "{}" : json.toString(),
                MediaType.parse("application/json; charset=utf-8"));
        return execute(new Request.Builder().url(url).post(body).build());
    }

    public YWHttpResponse get(String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    private YWHttpResponse execute(Request request) {
        // try-with-resources closes the response in every case, so the body is read inside the
        // block.
        try (Response response = YWHttpOk.getClient().newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : null;
            return new YWHttpResponse(response.code(), body);
        } catch (Exception e) {
            // Any failure, whether connecting, a timeout or reading the body, becomes code -1 with
            // a null body, which YWHttpResponse maps to CODE_NETWORK_ERROR.
            return new YWHttpResponse(-1, null);
        }
    }
}
