/*
 * An OkHttp interceptor that logs each request's host next to the value the given
 * IPV6HostInterceptor returns for that host. It then passes the request on unchanged.
 */
package com.ixlefen.push.test;

import com.ixlefen.push.util.YWPushLog;
import com.yunwen.ipv6.IPV6HostInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 调试用：打开后记录每个请求的主机与其 IPv6 主机。默认关闭。
 */
public class IPv6InterceptorTest implements Interceptor {

    public static boolean enabled = false;

    private final IPV6HostInterceptor hostInterceptor;

    public IPv6InterceptorTest(IPV6HostInterceptor hostInterceptor) {
        this.hostInterceptor = hostInterceptor;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        YWPushLog.log("IPv6 test: " + host + " -> " + hostInterceptor.getIPv6Host(host));
        // The request goes on unmodified, so responses are the same as they would be without this
        // interceptor.
        return chain.proceed(request);
    }
}
