/*
 * Sends blocking HTTP requests through one shared OkHttp client and hands back the raw response.
 * The static request and get methods go to the lazily created singleton, whose doRequest builds
 * the request with buildRequest and runs it through execute2. buildRequest puts GET data into the
 * query string and POST data into the body, gzipping the body when the headers ask for it. Any
 * status other than 200 becomes an HttpResponseException, and the response is closed first. On
 * success the caller owns the returned Response and must close it.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor;
import com.tencent.qmethod.pandoraex.monitor.PMGZIPOutputStream;
import com.ixlefen.cooperate.adsdk.async.interceptor.HttpLogInterceptor;
import com.ixlefen.cooperate.adsdk.log.AdLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.client.HttpResponseException;

public class Http {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Http instance;

    /**
     * Built once in the constructor and reused by every request, so all calls share its
     * interceptors, timeouts and connection pool.
     */
    private OkHttpClient client;

    private Http() {
        client = buildClient();
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HttpLogInterceptor());
        // Connect timeout is 20 000 ms and read timeout 25 000 ms; the builder is then handed to
        // the monitor to produce the client.
        builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(25 * 1000, TimeUnit.MILLISECONDS);
        return NetOkHttpMonitor.inspectOkHttp(builder);
    }

    private static String appendQuery(String baseUrl, byte[] data) {
        final StringBuilder builder = new StringBuilder(baseUrl);
        if (baseUrl.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        // The bytes are turned into text with the platform default charset.
        builder.append(new String(data));
        return builder.toString();
    }

    public static Request buildRequest(String baseUrl, @Nullable byte[] data, @NonNull String method,
                                       @Nullable HashMap<String, String> headers, @Nullable String contentType)
            throws Exception {

        Request.Builder builder = new Request.Builder();
        // GET is matched in any case, but data is added only when it is non-null and non-empty;
        // for methods other than GET and POST the data is dropped.
        if ("GET".equalsIgnoreCase(method) && data != null && data.length != 0) {
            builder.url(appendQuery(baseUrl, data));
        } else {
            builder.url(baseUrl);
        }
        // The tag keeps the URL without any appended query.
        builder.tag(baseUrl);
        if (headers != null && headers.size() > 0) {
            Headers.Builder b = new Headers.Builder();

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                try {
                    // A header that Headers.Builder rejects, such as one with a null or illegal
                    // name or value, is logged and skipped, while the other headers are still
                    // sent.
                    b.add(entry.getKey(), entry.getValue());
                } catch (Throwable t) {
                    t.printStackTrace();
                    AdLog.warn("HTTP", t.getMessage());
                }
            }
            builder.headers(b.build());
        }

        // POST is matched case-sensitively, so "post" builds a request with no body.
        if ("POST".equals(method)) {
            // The body is gzipped only when the header map holds the exact key "Content-Encoding"
            // with the exact value "gzip".
            boolean isGzipEncoded = headers != null && "gzip".equals(headers.get("Content-Encoding"));
            // Null data becomes an empty body, so a POST request always carries a body.
            builder.post(buildRequestBody(contentType, data == null ? new byte[0] : data, isGzipEncoded));
        }
        return builder.build();
    }

    private static RequestBody buildRequestBody(@Nullable String contentType, byte[] data, boolean isGzipEncoded)
            throws Exception {
        // A null or empty content type gives a body with no media type; otherwise ";
        // charset=utf-8" is appended, so "application/json" becomes "application/json;
        // charset=utf-8".
        MediaType mediaType = TextUtils.isEmpty(contentType) ? null
                : MediaType.parse(contentType + "; charset=utf-8");
        if (data != null) {
            return (isGzipEncoded ? RequestBody.create(mediaType, gzip(data)) : RequestBody.create(mediaType, data));
        }
        return null;
    }

    public static void checkResponse(Response response) throws HttpResponseException {
        // Only exactly 200 passes; a 201 or 204 also throws.
        if (response.code() != 200) {
            throw new HttpResponseException(response.code(), response.message());
        }
    }

    private static byte[] gzip(byte[] post) throws IOException {
        // Empty input gives zero bytes rather than a gzip stream, so an empty gzip POST sends no
        // gzip header or trailer.
        if (post == null || post.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutput = new PMGZIPOutputStream(stream);
        gzipOutput.write(post);
        // Closing writes the gzip trailer; reading the buffer before this would give incomplete
        // data.
        gzipOutput.close();
        return stream.toByteArray();
    }

    public static Http getInstance() {
        if (instance == null) {
            synchronized (Http.class) {
                if (instance == null) {
                    instance = new Http();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the response before rethrowing a status error so its connection is released, because
     * the caller never receives that response.
     */
    private static Response execute2(OkHttpClient client, Request request) throws HttpResponseException, IOException {
        Response response = client.newCall(request).execute();
        try {
            checkResponse(response);
        } catch (HttpResponseException e) {
            response.close();
            throw e;
        }
        return response;
    }

    public static Response get(String baseUrl, @NonNull String method) throws Exception {
        // Sends no data, headers or content type; the method string is used as given, so passing
        // "POST" sends an empty body.
        return request(baseUrl, null, method, null, null);
    }

    public static Response request(String baseUrl, byte[] data, @NonNull String method,
                                   @Nullable HashMap<String, String> headers, @Nullable String contentType)
            throws Exception {
        return Http.getInstance().doRequest(baseUrl, data, method, headers, contentType);
    }

    private Response doRequest(String baseUrl, byte[] data, @NonNull String method,
                               @Nullable HashMap<String, String> headers, @Nullable String contentType)
            throws Exception {
        Request request = buildRequest(baseUrl, data, method, headers, contentType);
        return execute2(client, request);
    }

}
