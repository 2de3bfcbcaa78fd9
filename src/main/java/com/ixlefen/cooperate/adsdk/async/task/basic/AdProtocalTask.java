/*
 * Performs one HTTP request for an SDK task and reports either the raw response bytes or a failure
 * to an AdProtocalTaskListener. The constructor builds the common headers into an
 * HttpHeaderBuilderMap, which percent-encodes any key or value that holds a control or non-ASCII
 * character. run checks network and interruption, lets subclasses add headers, encodes the
 * getRequestBody text as UTF-8 and passes the Http.request response to onFinish. onFinish reads
 * the body and calls onSuccess or onFailure. Subclasses adjust the request through getContentType,
 * getRequestBody, requiresNetwork and customizeHeaders.
 */
package com.ixlefen.cooperate.adsdk.async.task.basic;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixlefen.cooperate.adsdk.async.task.listener.AdProtocalTaskListener;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.util.AppInfo;
import com.ixlefen.cooperate.adsdk.util.Http;
import com.ixlefen.cooperate.adsdk.util.IOUtil;
import com.ixlefen.cooperate.adsdk.util.NetWorkUtil;
import com.ixlefen.cooperate.adsdk.util.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 网络访问任务
 */
public class AdProtocalTask extends AdNetTask {

    private AdProtocalTaskListener listener;
    /**
     * 缓存的请求正文内容
     */
    private String requestBody = null;
    protected Context context;
    private long requestStartTime;
    private long requestDuration;
    /**
     * 请求标题栏内容
     */
    private HttpHeaderBuilderMap headers;

    public AdProtocalTask(@NonNull Context context, AdProtocalTaskListener listener) {
        // Must be set before buildHeaders runs, because the User-Agent needs it for the app
        // version name.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // 初始化RequestHeaders
        buildHeaders();
    }

    /**
     * @return 字节码形式的请求正文内容
     */
    private byte[] getRequestBodyBytes() {
        // The body is fetched once and cached. A subclass that returns null is asked again on each
        // call.
        if (requestBody == null) {
            requestBody = this.getRequestBody();
        }
        try {
            // A null body gives null bytes, which are passed to Http.request unchanged.
            return (requestBody != null) ? requestBody.getBytes("UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取请求包内容类型
     */
    protected String getContentType() {
        return null;
    }

    /**
     * 获取请求正文内容 ,子类可复写
     */
    protected String getRequestBody() {
        return null;
    }

    /**
     * 网络访问失败处理
     */
    private void onError(Exception ex) {
        AdLog.error("YWAD.AdProtocalTask", getClass().getSimpleName()
                + " onError... : %s", ex.getMessage());
        // Thread.interrupted also clears the flag. An interrupted task logs the error but never
        // calls the listener.
        if (Thread.interrupted()) {
            AdLog.error("thread interrupted", "on error");
            return;
        }
        if (shouldIgnoreError()) {
            return;
        }
        if (listener != null) {
            listener.onFailure(this, ex);
        }
    }

    private boolean shouldIgnoreError() {
        // Returns false, so every error that is not an interruption reaches listener.onFailure.
        return false;
    }

    /**
     * 这个接口用于构建通用请求Header
     */
    protected void buildHeaders() {
        headers = new HttpHeaderBuilderMap();
        // buildHeaders runs inside the constructor, so an overriding getContentType executes
        // before subclass fields are initialised and cannot rely on them.
        String contentType = getContentType();
        if (!TextUtils.isEmpty(contentType)) {
            headers.put("Content-type", contentType);
        }

        // User-Agent
        final StringBuilder uaBuilder = new StringBuilder(AppInfo.userAgentName + " " + AppInfo.sdkVersion)
                .append("/")
                .append("android").append("/")
                .append(AppInfo.getVersionName(context)).append(";");

        if (!TextUtils.isEmpty(AppInfo.channel)) {
            uaBuilder.append("channel=").append(AppInfo.channel).append(";");
        }
        // For example, user agent name "X", SDK version "1.0", version name "2.3" and channel "c"
        // give "X 1.0/android/2.3;channel=c;".
        headers.put("User-Agent", uaBuilder.toString());

        // 如果已经登录则添加Authorization
        if(!TextUtils.isEmpty(UserInfo.getUserId()) && !TextUtils.isEmpty(UserInfo.getToken())) {
            // Only sent when both user id and token are non-empty. A missing client id or version
            // leaves an empty segment, e.g. "Ixlefen// 42:abc".
            StringBuilder clientInfoBuilder = new StringBuilder("Ixlefen").append("/");
            if (!TextUtils.isEmpty(AppInfo.clientId)) {
                clientInfoBuilder.append(AppInfo.clientId);
            }
            clientInfoBuilder.append("/");
            if (!TextUtils.isEmpty(AppInfo.clientVersion)) {
                clientInfoBuilder.append(AppInfo.clientVersion);
            }
            String authHeader = clientInfoBuilder.append(" ").append(UserInfo.getUserId() + ":" + UserInfo.getToken()).toString();
            headers.put("Authorization", authHeader);
        }

        // X-User-Prefer
        StringBuilder preferHeaderBuilder = new StringBuilder();
        // The three device ids are added only when they are non-empty. sex, young, trial and
        // personal are always present, and the last one has no trailing semicolon. For example:
        // "oaid=o;sex=<gender value>;young=0;trial=0;personal=1".
        if(!TextUtils.isEmpty(AppInfo.qimei)) {
            preferHeaderBuilder.append("qimei=").append(AppInfo.qimei).append(";");
        }
        if(!TextUtils.isEmpty(AppInfo.qimei36)) {
            preferHeaderBuilder.append("qimei36=").append(AppInfo.qimei36).append(";");
        }
        if(!TextUtils.isEmpty(AppInfo.oaid)) {
            preferHeaderBuilder.append("oaid=").append(AppInfo.oaid).append(";");
        }
        preferHeaderBuilder.append("sex=").append(UserInfo.getGender().getValue()).append(";");
        preferHeaderBuilder.append("young=").append(AppInfo.youngMode ? 1 : 0).append(";");
        preferHeaderBuilder.append("trial=").append(AppInfo.trialMode ? 1 : 0).append(";");
        preferHeaderBuilder.append("personal=").append(AppInfo.personalRecommendationConsent ? 1 : 0);

        // Like every put on this map, the value is URL-encoded as a whole if any character falls
        // outside 0x20 to 0x7E.
        headers.put("X-User-Prefer", preferHeaderBuilder.toString());
    }

    /**
     * @return 是否要求网络可用，默认不要求, 子类可复写指定
     */
    protected boolean requiresNetwork() {
        // With the default false, run skips the connectivity check and sends the request anyway.
        return false;
    }

    /**
     * 子类可在此追加请求Header
     */
    protected void customizeHeaders(HashMap<String, String> headers) {
    }

    /**
     * 网络请求结束
     * @param response 响应
     */
    protected void onFinish(Response response) {
        AdLog.info("YWAD.AdProtocalTask", getClass()
                .getSimpleName() + " onFinish... : " + getName());
        // Unlike onError, an interruption here closes the response and reports a failure to the
        // listener. The flag is cleared by the check.
        if (Thread.interrupted()) {
            AdLog.error("thread interrupted", "on finish");
            response.close();
            if (listener != null) {
                listener.onFailure(this, new RuntimeException("thread interrupted"));
            }
            return;
        }
        InputStream is = null;
        try {
            is = response.body().byteStream();
            if (listener != null) {
                // The whole body is read into memory before the listener sees it. The stream is
                // closed in the finally block whether reading succeeds or fails.
                listener.onSuccess(this, IOUtil.readFully(is));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.error("ReaderProtocolTask", "onFinish Exception:" + e.toString());
            if (listener != null) {
                listener.onFailure(this, new RuntimeException(e));
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {}
            }
        }
    }

    @Override
    public void run() {
        /*
         * 请求开始时间
         */
        long startTime = System.currentTimeMillis();
        AdLog.debug("YWAD.AdProtocalTask", getClass()
                .getSimpleName() + " start at " + startTime);
        // 如果要求网络可用，当前网络不可用直接退出
        if (requiresNetwork() && !NetWorkUtil.isNetworkAvailable(context)) {
            // Reported through onError, so the listener gets onFailure unless the thread was
            // interrupted.
            onError(new Exception("net is unAvaiable!"));
            return;
        }
        // 如果发现已经取消，直接退出
        if (Thread.interrupted()) {
            // Cancelled before any request is sent. The task returns without calling the listener.
            AdLog.error("thread interrupted", "before request");
            return;
        }
        // customizeHeaders below receives this task's HttpHeaderBuilderMap, so entries a subclass
        // puts are encoded like the built-in ones and stay in the map for later runs.
        String method = this.getRequestMethod();
        // 记录请求发起时间点
        requestStartTime = System.currentTimeMillis();
        // 用户业务定制Header（可选）
        customizeHeaders(headers);
        // 日志中不输出登录凭证
        HashMap<String, String> loggedHeaders = new HashMap<>(headers);
        // Works on a copy, so the credential is removed only from the log line and is still sent.
        loggedHeaders.remove("Authorization");
        AdLog.debug("YWAD.AdProtocalTask",
                "url:" + url + ",headers:" + loggedHeaders.toString());
        try {
            // 获取请求正文数据
            final byte[] content = getRequestBodyBytes();
            // Exceptions from Http.request go to onError, while onFinish handles its own.
            // requestDuration is then measured from startTime, before the network check, and is
            // set only when no exception is thrown.
            onFinish(Http.request(url, content, method, headers, this.getContentType()));
            // 记录请求耗时
            requestDuration = System.currentTimeMillis() - startTime;
        } catch (Exception e) {
            e.printStackTrace();
            // Only reached for failures before or during the request, since onFinish catches its
            // own exceptions.
            onError(e);
        }
    }

    /**
     * 自定义Header内容
     */
    protected static final class HttpHeaderBuilderMap extends HashMap<String, String> {

        /**
         * Returns the string unchanged when every character is printable ASCII (0x20 to 0x7E).
         * Otherwise the whole string is form-encoded with the platform default charset, so "a\tb"
         * becomes "a%09b". A null key or value fails at value.length().
         */
        private String getEncodeValue(String value) {
            int initLength = value.length();
            for (int i = 0; i < initLength; i++) {
                final char c = value.charAt(i);
                if (c > 0x1F && c <127) {
                    continue;
                }
                value = URLEncoder.encode(value);
                break;
            }
            return value;
        }

        @Override
        public void putAll(Map<? extends String, ? extends String> map) {
            // Each entry is encoded exactly as put does. A null map adds nothing.
            Map<String, String> convertedMap = new HashMap<>();
            if (map != null) {
                for (Entry<? extends String, ? extends String> entry : map.entrySet()) {
                    String encodeKey = getEncodeValue(entry.getKey());
                    String encodeValue = getEncodeValue(entry.getValue());
                    convertedMap.put(encodeKey, encodeValue);
                }
            }
            super.putAll(convertedMap);
        }

        @Override
        public String get(Object key) {
            // No encoding is applied on lookup, so a key that was encoded on put must be looked up
            // in its encoded form.
            return super.get(key);
        }

        @Override
        public String put(String key, String value) {
            return super.put(getEncodeValue(key), getEncodeValue(value));
        }
    }

}
