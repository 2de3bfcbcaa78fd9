/*
 * Performs one HTTP request on the thread that calls run and reports the outcome to a listener.
 * Subclasses shape the request by overriding requiresNetwork, getContentType and getRequestBody;
 * the URL comes from setUrl and the method from getMethod. run checks the network and the
 * interrupt flag, applies the headers built at construction, and writes the body for POST. It then
 * passes the response text, from the success or the error stream, to onSuccess. Failures and early
 * exits go through notifyError, which stays silent if the thread was interrupted.
 */
package com.qq.reader.apm.async.task.basic;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.apm.async.listener.APMProtocalTaskListener;
import com.qq.reader.apm.log.YAPMLog;
import com.qq.reader.apm.utils.IOUtil;
import com.ixlefen.dataReporter.utils.NetUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 继承ApmNetTask的任务实现
 */
@SuppressWarnings("all")
public class APMProtocalTask extends APMNetTask {

    private APMProtocalTaskListener listener;

    private Context context;

    private HttpHeaderBuilderMap headers;

    private String requestBody = null;

    public APMProtocalTask(Context context, APMProtocalTaskListener listener) {
        // Only the application context is kept, not the context that was passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // initHeaders runs inside this constructor, so an overriding initHeaders or getContentType
        // in a subclass runs before that subclass's own fields are assigned.
        initHeaders();
    }

    @Override
    public void run() {
        //检查是否有网络，无网络状态不运行
        long currentTime = System.currentTimeMillis();
        YAPMLog.info("YAPM.APMProtocalTask", this.getClass().getSimpleName() + " start at " + currentTime);

        if (requiresNetwork() && !NetUtils.isNetworkAvailable(context)) {
            notifyError(new Exception("net is unAvaiable!"));
            return;
        }

        // Thread.interrupted also clears the flag, so an interrupt seen here is consumed and
        // reported as an error.
        boolean interrupted = Thread.interrupted();
        if (interrupted) {
            YAPMLog.warn("thread interrupted", "before request");
            notifyError(new Exception("Thread interrupted"));
            return;
        }
        OutputStream out = null;
        InputStream follower = null;
        try {
            URL url = new URL(getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(getMethod());
            // Output is enabled only for POST; with any other method no body is sent, even if
            // getRequestBody returns one.
            urlConnection.setDoOutput("POST".equals(getMethod()));
            urlConnection.setDoInput(true);
            applyHeaders(urlConnection);

            // Stored in the field so getBodyBytes reuses this value instead of calling
            // getRequestBody again.
            requestBody = getRequestBody();
            if ("POST".equals(getMethod()) && requestBody != null) {
                out = urlConnection.getOutputStream();
                out.write(getBodyBytes());
                out.flush();
            }

            int responseCode = urlConnection.getResponseCode();
            YAPMLog.info("YAPM.APMProtocalTask", "responsecode:%d", responseCode);
            // A 2xx code reads the normal stream and anything else reads the error stream; either
            // way the text goes to onSuccess, so listeners must check the content themselves.
            if (HttpURLConnection.HTTP_OK <= responseCode && responseCode <= 299) {
                follower = urlConnection.getInputStream();
            } else {
                follower = urlConnection.getErrorStream();
            }

            // With no listener, the response is never read.
            if (listener != null) {
                String response = IOUtil.readToString(follower);
                listener.onSuccess(this, response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (follower != null) {
                try {
                    follower.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 使用Map来管理Header
     *
     * @param conn
     */
    private void applyHeaders(HttpURLConnection conn) {
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                conn.setRequestProperty(headerName, headers.get(headerName));
            }
        }
    }

    /**
     * 提供给子类覆盖做比较深入的定制
     */
    protected void initHeaders() {
        // A fresh map is created on each call, so an override that calls super starts from just
        // the Content-type entry. That entry is added only when getContentType returns non-empty
        // text.
        headers = new HttpHeaderBuilderMap();
        String contentType = getContentType();
        if (!TextUtils.isEmpty(contentType)) {
            headers.put("Content-type", contentType);
        }
    }

    private byte[] getBodyBytes() {
        // Falls back to getRequestBody if run has not stored the body yet.
        if (null == requestBody) {
            requestBody = getRequestBody();
        }
        try {
            return requestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    private void notifyError(Exception e) {
        YAPMLog.warn("YAPM.APMProtocalTask", this.getClass().getSimpleName() + " onError... : %s", e.getMessage());
        // This also clears the interrupt flag; when the flag was set, the listener is not called
        // at all.
        boolean interrupted = Thread.interrupted();
        if (interrupted) {
            YAPMLog.warn("thread interrupted", "on error");
            return;
        }
        if (isErrorIgnored()) {
            return;
        }
        if (listener != null) {
            listener.onError(this, e);
        }
    }

    /**
     * 异常处理期间，检查一些开关是否允许被忽略，默认情况下这些异常都不会被忽略的
     */
    private boolean isErrorIgnored() {
        // Returns false, so every error not cut short by an interrupt reaches onError.
        return false;
    }

    /**
     * The default of false skips the network check; a subclass returns true to fail fast with an
     * error when no network is available.
     */
    protected boolean requiresNetwork() {
        return false;
    }

    protected String getContentType() {
        return null;
    }

    protected String getRequestBody() {
        return null;
    }

    protected static final class HttpHeaderBuilderMap extends HashMap<String, String> {

        @Override
        public String get(Object key) {
            return super.get(key);
        }

        @Override
        public String put(String key, String value) {
            // Key and value both pass through getEncodeValue before storing, so get must use the
            // encoded form for any key that needed encoding.
            key = getEncodeValue(key);
            value = getEncodeValue(value);
            return super.put(key, value);
        }

        @Override
        public void putAll(Map<? extends String, ? extends String> map) {

            Map<String, String> newMap = new HashMap<>();

            if (null != map) {
                Set<? extends Map.Entry<? extends String, ? extends String>> entries = map.entrySet();
                String key, value;
                for (Map.Entry<? extends String, ? extends String> entry : entries) {
                    key = getEncodeValue(entry.getKey());
                    value = getEncodeValue(entry.getValue());
                    newMap.put(key, value);
                }
            }
            super.putAll(newMap);
        }

        // 含控制字符或非ASCII字符时整体URL编码
        private String getEncodeValue(String str) {
            // The whole string is URL-encoded once any character is below 32 or at or above 127:
            // "a b" stays as is, while "a\tb" becomes "a%09b".
            int length = str.length();
            for (int i = 0; i < length; ++i) {
                char c = str.charAt(i);
                if (c <= 31 || c >= 127) {
                    str = URLEncoder.encode(str);
                    break;
                }
            }
            return str;
        }
    }
}
