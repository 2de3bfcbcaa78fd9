/*
 * Wraps an interceptor's intercept call. When the interceptor is OkHttp's ConnectInterceptor and
 * the call is already tracked, the request's host, host-plus-path and full URL are copied onto the
 * call's NetWorkCallIssue.
 */
package com.qq.reader.apm.netmonitor.hook;

import com.qq.reader.annotation.ReplaceMethod;
import com.qq.reader.annotation.ReplaceParameter;
import com.tencent.matrix.util.MatrixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;

public class HookConnectInterceptor {
    @ReplaceMethod
    @ReplaceParameter
    public static Response intercept(Interceptor origin, Interceptor.Chain chain) throws IOException {
        MatrixLog.d("YAPM.HookConnectInterceptor", "intercept hooked");
        // Any other interceptor, a null chain or call, or an untracked call skips the recording.
        // The original intercept is called on every path, and its response or exception passes
        // through unchanged.
        if (origin instanceof ConnectInterceptor && chain != null) {
            Call call =  chain.call();
            if (call != null) {
                NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
                Request request = chain.request();
                if (netWorkCallIssue != null && request != null) {
                    HttpUrl httpUrl = request.url();
                    final String host = httpUrl.host();
                    final String pathSegments = httpUrl.encodedPath();
                    netWorkCallIssue.setHost(host);
                    netWorkCallIssue.setApi(host + pathSegments);
                    netWorkCallIssue.setRequestUrl(httpUrl.toString());
                    MatrixLog.d("YAPM.HookConnectInterceptor", "HookConnectInterceptor, call %1s %2s ", call.hashCode(),httpUrl.toString());
                }
            }
        }

        return origin.intercept(chain);
    }

}
