/*
 * Sends one HTTP request per run, on the shared OkHttp client or on a copy with this task's
 * timeouts, building method, headers and body from overridable hooks. Each failure passes through
 * onError, which counts it. A network failure is rescheduled through ReaderTaskHandler with a
 * delay that grows by one second per failure, until getMaxRetryTimes is used up. Only then does
 * onError report the final error, hand type-1 tasks to ReaderTaskFailedManager and tell the
 * listener. The same task object is resubmitted, so its failure count carries across tries and
 * decides whether a success counts as first-time.
 */
package com.ixlefen.component.task.ordinal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.networking.http.ServerSetting;
import com.qq.reader.component.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An HTTP request run on the net executor with OkHttp. The response stream goes to the
 * ReaderNetTaskListener (subclasses may read it themselves in onReceiveStream). Failed requests are
 * retried as setFailedType allows, then reported to the listener; type 1 tasks are kept by
 * ReaderTaskFailedManager.
 */
public class ReaderNetListenerTask extends ReaderNetTask {
    private static final String TAG = "ReaderNetListenerTask";
    /**
     * One client for all tasks, built on first use, so requests share its connection pool.
     */
    private static volatile OkHttpClient sClient;

    protected transient ReaderNetTaskListener mReaderNetTaskListener;

    /** Timeouts of this request in milliseconds; 0 keeps the shared client's. */
    protected long connectTimeOutInMillis;
    protected long readTimeOutInMillis;

    public ReaderNetListenerTask() {
    }

    public ReaderNetListenerTask(ReaderNetTaskListener listener) {
        mReaderNetTaskListener = listener;
    }

    public static OkHttpClient getClient() {
        if (sClient == null) {
            synchronized (ReaderNetListenerTask.class) {
                if (sClient == null) {
                    // Defaults are 15 s to connect and 30 s to read and write.
                    // ServerSetting.INTERCEPTOR sees every request of this client and of clients
                    // derived from it.
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(ServerSetting.INTERCEPTOR)
                            .build();
                }
            }
        }
        return sClient;
    }

    private OkHttpClient clientForTask() {
        if (connectTimeOutInMillis <= 0 && readTimeOutInMillis <= 0) {
            return getClient();
        }
        // newBuilder keeps the shared client's pool, dispatcher and interceptors, and only the
        // positive timeouts change. Connect 5000 with read 0 gives 5 s to connect and the default
        // 30 s to read.
        OkHttpClient.Builder builder = getClient().newBuilder();
        if (connectTimeOutInMillis > 0) {
            builder.connectTimeout(connectTimeOutInMillis, TimeUnit.MILLISECONDS);
        }
        if (readTimeOutInMillis > 0) {
            builder.readTimeout(readTimeOutInMillis, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    public void registerNetTaskListener(ReaderNetTaskListener listener) {
        mReaderNetTaskListener = listener;
    }

    public String getRequestMethod() {
        return "GET";
    }

    protected String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    public HashMap<String, String> getRequestHeaders() {
        return new HashMap<>();
    }

    /** Body bytes of a POST; null sends an empty body. */
    protected byte[] getRequestBytes() {
        return null;
    }

    /** true: fail at once without network instead of trying. */
    protected boolean interuptNoConn() {
        return false;
    }

    /** When the request was last started; getTaskExecTime is the time since. */
    private transient long execStartTime;

    /** Milliseconds the request has taken (from its start to now). */
    public long getTaskExecTime() {
        return execStartTime == 0 ? 0 : System.currentTimeMillis() - execStartTime;
    }

    protected void reportSuccessToRDM(boolean firstTime) {
        Logger.d(TAG, "success " + mUrl + " first=" + firstTime);
    }

    protected void reportFirstTimeErrorToRDM(Exception e) {
        Logger.w(TAG, "first error " + mUrl + " " + e);
    }

    protected void reportFinallyErrorToRDM(boolean isNetError, Exception e) {
        Logger.e(TAG, "final error " + mUrl + " net=" + isNetError + " " + e);
    }

    protected static boolean isNetworkAvailable(Context context) {
        // Without a context or a ConnectivityManager, the network counts as available, so the
        // request is tried rather than failed.
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(getUrl());
        HashMap<String, String> headers = getRequestHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Skips entries with a null key or value; header() replaces any earlier value of
                // the same name.
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        String method = getRequestMethod();
        // A null method is sent as GET. Other methods are upper-cased and always get a body, empty
        // when getRequestBytes returns null.
        if (method == null || "GET".equalsIgnoreCase(method)) {
            builder.get();
        } else {
            byte[] bytes = getRequestBytes();
            String type = getContentType();
            RequestBody body = RequestBody.create(bytes == null ? new byte[0] : bytes,
                    type == null ? null : MediaType.parse(type));
            builder.method(method.toUpperCase(), body);
        }
        return builder.build();
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        execStartTime = System.currentTimeMillis();
        if (mUrl == null) {
            // A missing URL is not a network error, so it fails at once without retry.
            onError(new IllegalArgumentException("no url"), false);
            return;
        }
        if (interuptNoConn() && !isNetworkAvailable(getContext())) {
            onError(new IOException("no network connection"), true);
            return;
        }
        // try-with-resources closes the response once onReceiveStream returns, so the listener
        // must read the stream inside its callback.
        try (Response response = clientForTask().newCall(buildRequest()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status becomes an IOException and is retried like a network failure.
                throw new IOException("http " + response.code() + " " + mUrl);
            }
            ResponseBody body = response.body();
            InputStream in = body.byteStream();
            onReceiveStream(in, body.contentLength());
            reportSuccessToRDM(getFailedTimes() == 0);
        } catch (Exception e) {
            // Only IOException counts as a network error; other exceptions, such as a
            // RuntimeException from the listener, fail without retry.
            onError(e, e instanceof IOException);
        }
    }

    /** Hands the response to the listener; subclasses read it into their own form. */
    protected void onReceiveStream(InputStream in, long contentLength) throws Exception {
        if (mReaderNetTaskListener != null) {
            mReaderNetTaskListener.onConnectionReceiveData(this, in, contentLength);
        }
    }

    protected void notifyError(Exception e) {
        if (mReaderNetTaskListener != null) {
            mReaderNetTaskListener.onConnectionError(this, e);
        }
    }

    private void onError(Exception e, boolean isNetError) {
        // A cancelled task reports and retries nothing.
        if (isCancelled()) {
            return;
        }
        if (getFailedTimes() == 0) {
            reportFirstTimeErrorToRDM(e);
        }
        increaseFailedTimes();
        // With getMaxRetryTimes 2, the first failure (count 1) retries after 1 s, the second after
        // 2 s, and the third (count 3) is final. With the default of 0, every failure is final.
        if (isNetError && getFailedTimes() <= getMaxRetryTimes()) {
            ReaderTaskHandler.getInstance().addTask(this, 1000L * getFailedTimes());
            return;
        }
        reportFinallyErrorToRDM(isNetError, e);
        // Type 1 tasks are handed on before the listener hears of the failure.
        if (getFailedType() == 1) {
            ReaderTaskFailedManager.getInstance().addFailedTask(this);
        }
        notifyError(e);
    }
}
