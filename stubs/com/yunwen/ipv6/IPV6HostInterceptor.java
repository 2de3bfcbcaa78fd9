// Stand-in for the maker's IPv6 routing library (com.yunwen.ipv6): not rebuilt; requests go on to their own host.
package com.yunwen.ipv6;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

public class IPV6HostInterceptor implements Interceptor {
    private final Map<String, String> hostMap;

    public IPV6HostInterceptor(Map<String, String> hostMap) {
        this.hostMap = hostMap == null ? new HashMap<>() : new HashMap<>(hostMap);
    }

    /** The IPv6 host that stands for this host, or null. */
    public String getIPv6Host(String host) { return hostMap.get(host); }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
