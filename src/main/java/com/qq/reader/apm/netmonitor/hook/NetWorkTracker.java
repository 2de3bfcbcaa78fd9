/*
 * Decides whether an OkHttp call should be monitored and records its request and response details
 * in a NetWorkCallIssue. A static config, set through setConfig, drives shouldTrack. A black-list
 * prefix set takes precedence over a white-list set, and with neither set every call is tracked.
 * startTracking builds the issue from the request, stamps a nanoTime start and registers it with
 * HookCallPool. finishTracking then fills in the status code, response length and end time for
 * that same issue and calls HookCallPool.finishCall with the same call.
 */
package com.qq.reader.apm.netmonitor.hook;

import android.text.TextUtils;

import com.qq.reader.apm.netmonitor.config.NetMonitorConfig;
import com.tencent.matrix.util.MatrixLog;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetWorkTracker {
    /**
     * Shared by every call. It stays null until setConfig runs, and while it is null shouldTrack
     * rejects every call.
     */
    private static NetMonitorConfig netMonitorConfig;
    public static void setConfig(NetMonitorConfig config) {
        netMonitorConfig = config;
    }
    private static final String TAG = "YAPM.NetWorkTracker";
    public static boolean shouldTrack(Call call) {
        if (netMonitorConfig == null) {
            MatrixLog.e(TAG, "netMonitorConfig is null,should not tracking !!!");
            return false;
        }
        HttpUrl url = call.request().url();
        if(TextUtils.isEmpty(url.toString())){
            MatrixLog.e(TAG, "call %s, url is empty!!!", call.hashCode());
            return false;
        }
        Set<String> urlPrefixBlackListSet = netMonitorConfig.getUrlPrefixBlackListSet();
        Set<String> whiteListSet = netMonitorConfig.getUrlPrefixWhiteListSet();
        if(urlPrefixBlackListSet != null){
            // 黑名单模式
            for (String blackUrl : urlPrefixBlackListSet){
                if(url.toString().startsWith(blackUrl)){
                    MatrixLog.i(TAG, "call %1s is abandoned,host is %2s", call.hashCode(), url.host());
                    return false;
                }
            }
            return true;
        }
        if(whiteListSet != null){
            // 白名单模式
            for (String whiteUrl : whiteListSet){
                if(url.toString().startsWith(whiteUrl)){
                    MatrixLog.i(TAG, "call %1s is abandoned,host is %2s", call.hashCode(), url.host());
                    return true;
                }
            }
            // No white-list prefix matched the full URL string, so the call is not tracked.
            return false;
        }else{
            // 如果都没设置名单，则全部打埋点
            return true;
        }

    }
    static NetWorkCallIssue startTracking(Call call) {
        Request request = call.request();
        HttpUrl url = request.url();
        String host = url.host();
        String requestUrl = url.encodedPath();
        RequestBody body = request.body();
        // Stays 0 when there is no body or contentLength throws. OkHttp returns -1 when the length
        // is unknown, so the stored value can be -1.
        long requestBodySize = 0;
        if (body!= null)  {
            try {
                requestBodySize = body.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final NetWorkCallIssue callIssue = new NetWorkCallIssue();
        callIssue.setCallStartTime(System.nanoTime());
        callIssue.setHost(host);
        // Host plus encoded path, with no scheme, port or query; for example host "a.com" with
        // path "/v1/x" gives "a.com/v1/x".
        callIssue.setApi(host+requestUrl);
        callIssue.setRequestUrl(request.url().toString());
        callIssue.setMethod(request.method());
        callIssue.setRequestBodyLength(requestBodySize);
        // Registers the issue under this call; finishTracking later passes the same call to
        // HookCallPool.finishCall.
        HookCallPool.addCall(call, callIssue);
        MatrixLog.d(TAG, "[startNetWorkTracking] :" + callIssue.toString());
        return callIssue;
    }

    static void finishTracking(Call call, Response response, NetWorkCallIssue callIssue) {
        if (response != null) {
            int code = response.code();
            callIssue.setCode(code);
            MatrixLog.d(TAG, "call %1s,callIssue.getResponseBodyLength()：%2s,response.body():%3s,getmRequestBodyLength():%4s", call.hashCode(),callIssue.getResponseLength(), response.body() == null? Long.MIN_VALUE :response.body().contentLength(),callIssue.getRequestBodyLength());
            // Takes the body length only when nothing positive is recorded yet;
            // ResponseBody.contentLength can itself be -1 when unknown.
            if(callIssue.getResponseLength() <=0 && response.body()!=null){
                callIssue.setResponseLength(response.body().contentLength());
            }
            // Only 2xx and 3xx codes set the result, so errors and null responses leave it at
            // whatever the issue already holds.
            if (code >= 200 && code <= 399) {
                callIssue.setResult(true);
            }
        }else{
            MatrixLog.w(TAG, "call %s response is null", call.hashCode());
        }
        // The end time is set even when the response is null, so failed calls still get a start
        // and an end.
        callIssue.setCallEndTime(System.nanoTime());
        HookCallPool.finishCall(call);
        MatrixLog.d(TAG, "[finishNetWorkTracking] :" + callIssue.toString());
    }


}
