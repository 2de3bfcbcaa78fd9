/*
 * Builds OkHttp requests from a URL, an optional byte body, a method, headers and a content type,
 * runs them on a client that HttpClientWrapper's dispatcher picks for each request, and checks the
 * status. The synchronous path goes buildRequest, then dispatchClient, then buildClient, then
 * execute3. buildClient derives a new client only when extra interceptors or different timeouts
 * are asked for, and execute3 returns the response only for 200 or 206 and closes it otherwise.
 * The asynchronous path takes the same first steps but hands the Call to a Callback with no status
 * check. The default timeouts are 20000 ms to connect and 25000 ms to read.
 */
package com.ixlefen.networking.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor;
import com.tencent.qmethod.pandoraex.monitor.PMGZIPOutputStream;
import com.ixlefen.networking.http.exception.HttpRangeNotSatisfiableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http
 * <p>向指定<code>URL</code>地址发送请求。</p>
 */
public class Http {

    /**
     * Returns the given client unchanged when no interceptors are supplied and both timeouts equal
     * the client's own, so the shared client is reused. Otherwise it derives a client through
     * newBuilder, with the supplied interceptors appended after the ones already present.
     */
    public static OkHttpClient buildClient(OkHttpClient httpClient, List<Interceptor> interceptors, List<Interceptor> networkInterceptors, long connectTimeout, long readTimeout) {
        boolean isInterceptorsEmpty = interceptors == null || interceptors.size() == 0;
        boolean isNetworkInterceptorsEmpty = networkInterceptors == null || networkInterceptors.size() == 0;

        if (isInterceptorsEmpty && isNetworkInterceptorsEmpty
                && connectTimeout == httpClient.connectTimeoutMillis() && readTimeout == httpClient.readTimeoutMillis()) {
            return httpClient;
        }

        OkHttpClient.Builder builder = httpClient.newBuilder();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null) {
            for (Interceptor interceptor : networkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }

        // Non-positive timeouts fall back to 20000 and 25000 ms only after the reuse check. So
        // passing 0 with no interceptors still builds a new client, unless the dispatched client's
        // own timeouts are already exactly 0.
        if (connectTimeout <= 0) {
            connectTimeout = 20000;
        }
        if (readTimeout <= 0) {
            readTimeout = 25000;
        }
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return NetOkHttpMonitor.inspectOkHttp(builder);
    }

    /**
     * 请求内容append到url后，即相当的GET请求
     *
     * @param url     原始URL
     * @param content 请求的内容
     * @return url
     */
    private static String appendQuery(String url, byte[] content) {
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        builder.append(new String(content));
        return builder.toString();
    }

    private static RequestBody buildBody(@Nullable String contentType, byte[] body, boolean needGzip) throws Exception {
        MediaType mediaType = null;
        // An empty or null content type leaves the media type null. Otherwise "; charset=utf-8" is
        // appended, so "application/json" becomes "application/json; charset=utf-8".
        if (!TextUtils.isEmpty(contentType)) {
            mediaType = MediaType.parse(contentType + "; charset=" + "utf-8");
        }
        if (body != null) {
            // The body is compressed here, but the Content-Encoding header itself must already be
            // in the caller's headers map.
            return needGzip ? RequestBody.create(mediaType, gzip(body)) : RequestBody.create(mediaType, body);
        }

        return null;
    }

    public static Request buildRequest(String url, @Nullable byte[] body, @NonNull String method, @Nullable HashMap<String, String> headers, @Nullable String contentType) throws Exception {
        Request.Builder builder = new Request.Builder();
        // GET is matched ignoring case and moves a non-empty body into the query string; a null or
        // empty body leaves the URL as given.
        if ("GET".equalsIgnoreCase(method) && body != null && body.length != 0) {
            builder.url(appendQuery(url, body));
        } else {
            builder.url(url);
        }
        // The tag is the URL as passed in, before any query was appended.
        builder.tag(url);

        // Entries that Headers.Builder.add rejects are logged and skipped, so the remaining
        // headers are still sent. The built set replaces all headers on the request builder.
        if (headers != null && headers.size() > 0) {
            Headers.Builder b = new Headers.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                try {
                    b.add(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                    HttpLog.e("HTTP", e.getMessage());
                }
            }
            builder.headers(b.build());
        }

        // Only the exact uppercase "POST" attaches a body, and a null body becomes an empty array
        // so such a POST always carries one. Any other method string is built with
        // Request.Builder's default, GET.
        if ("POST".equals(method)) {
            // Gzip is chosen only when the map has the key "Content-Encoding", with exactly that
            // casing, mapped to exactly "gzip".
            boolean needGzip = headers != null && "gzip".equals(headers.get("Content-Encoding"));
            builder.post(buildBody(contentType, body == null ? new byte[0] : body, needGzip));
        }
        return builder.build();
    }

    public static void checkResponse(Response response) throws HttpResponseException {
        int code = response.code();
        // 200 and 206 are the only passing codes, so 204, any other 2xx and any unfollowed
        // redirect throw.
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
            return;
        }

        // 416 Range Not Satisfiable
        if (code == 416) {
            throw new HttpRangeNotSatisfiableException();
        }

        throw new HttpResponseException(response.code(), response.message());
    }

    private static byte[] gzip(byte[] data) throws IOException {
        // Empty input gives an empty array, not a gzip stream with a header, so an empty POST body
        // stays zero-length.
        if (data == null || data.length == 0) {
            return new byte[0];
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new PMGZIPOutputStream(bos);
        gos.write(data);
        // Closing the stream writes the gzip trailer, so bos is read only after close.
        gos.close();
        return bos.toByteArray();
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    private static Response execute3(OkHttpClient httpClient, Request request) throws HttpResponseException, IOException {
        // On a failed status the response is closed before the rethrow so its connection is
        // released. On success the caller owns the response and must close it.
        Response response = httpClient.newCall(request).execute();
        try {
            checkResponse(response);
        } catch (Throwable t) {
            response.close();
            throw t;
        }
        return response;
    }


    /**
     * These helpers pass no body, content type or interceptors, but the method string still
     * decides how buildRequest shapes the request.
     */
    public static Response getResponse(String url, @NonNull String method) throws Exception {
        return sendRequest(url, null, method, null, null, null, null);
    }


    public static Response getResponseWithHeaders(String url, @NonNull String method, @Nullable HashMap<String, String> headers) throws Exception {
        return sendRequest(url, null, method, headers, null, null, null);
    }


    public static Response postResponse(String url,
                                        byte[] body,
                                        @NonNull String method,
                                        @Nullable HashMap<String, String> headers,
                                        @Nullable String contentType
    ) throws Exception {

        return sendRequest(url, body, method, headers, contentType, null, null);
    }

    public static Response sendRequest(String url,
                                       byte[] body,
                                       @NonNull String method,
                                       @Nullable HashMap<String, String> headers,
                                       @Nullable String contentType,
                                       @Nullable List<Interceptor> interceptors,
                                       @Nullable List<Interceptor> networkInterceptors) throws Exception {
        // These are the same values buildClient falls back to, so with no interceptors the
        // dispatched client is reused when its timeouts already match.
        return sendRequestWithTimeouts(url, body, method, headers, contentType, interceptors, networkInterceptors, 20000, 25000);
    }

    public static Response sendRequestWithTimeouts(String url,
                                                   byte[] body,
                                                   @NonNull String method,
                                                   @Nullable HashMap<String, String> headers,
                                                   @Nullable String contentType,
                                                   @Nullable List<Interceptor> interceptors,
                                                   @Nullable List<Interceptor> networkInterceptors,
                                                   long connectTimeout,
                                                   long readTimeout) throws Exception {
        // The request is built first because the dispatcher picks the client from the request
        // itself.
        Request request = buildRequest(url, body, method, headers, contentType);
        OkHttpClient httpClient = HttpClientWrapper.dispatchClient(request);

        httpClient = buildClient(httpClient, interceptors, networkInterceptors, connectTimeout, readTimeout);
        return execute3(httpClient, request);
    }

    public static Response executeWithClient(OkHttpClient client, Request request) throws Exception {
        // The given client is used as it is; no interceptors or timeouts are applied.
        return execute3(client, request);
    }

    public static Response executeRequest(@NonNull Request request) throws Exception {
        // Uses the dispatched client with no overrides and applies the same status check as
        // sendRequest.
        OkHttpClient httpClient = HttpClientWrapper.dispatchClient(request);

        return execute3(httpClient, request);
    }

    public static Call enqueueWithTimeouts(String url,
                                           @Nullable byte[] body,
                                           String method,
                                           HashMap<String, String> headers,
                                           @Nullable String contentType,
                                           @Nullable List<Interceptor> interceptors,
                                           @Nullable List<Interceptor> networkInterceptors,
                                           long connectTimeout,
                                           long readTimeout,
                                           @NonNull Callback callback) throws Exception {

        Request request = buildRequest(url, body, method, headers, contentType);
        OkHttpClient httpClient = HttpClientWrapper.dispatchClient(request);

        httpClient = buildClient(httpClient, interceptors, networkInterceptors, connectTimeout, readTimeout);
        // The Call is returned so the caller can cancel it. The callback gets the raw response
        // with no checkResponse step and must close it itself.
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    public static Call enqueue(String url,
                               @Nullable byte[] body,
                               String method,
                               HashMap<String, String> headers,
                               @Nullable String contentType,
                               @Nullable List<Interceptor> interceptors,
                               @Nullable List<Interceptor> networkInterceptors,
                               @NonNull Callback callback) throws Exception {
        return enqueueWithTimeouts(url, body, method, headers, contentType, interceptors, networkInterceptors, 20000, 25000, callback);
    }
}
